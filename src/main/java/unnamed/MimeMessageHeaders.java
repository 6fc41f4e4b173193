/*
 * Extends a raw header list with lazily parsed, cached views of the address, Message-ID, date and
 * importance headers. Getters read the raw header once, store the parsed value in a field and
 * return that field on later calls. Setters write the raw header and the cached field together.
 * Addresses are lower-cased in place whenever they are parsed or set. clear empties both headers
 * and caches; copyTo copies cached values by reference, so copies share the same arrays and Date
 * objects.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.apache.james.mime4j.dom.field.DateTimeField;
import org.apache.james.mime4j.field.DefaultFieldParser;

/**
 * Encapsulates the headers of a MIME message and provides access to header values in a structured form.
 */
public class MimeMessageHeaders extends HeaderList
{
    /**
     * A null array means the matching header has not been parsed yet or was removed; getFrom and
     * getRecipients fill these on demand.
     */
    public Address[] fromAddresses;
    public Address[] toAddresses;
    public Address[] ccAddresses;
    public Address[] bccAddresses;
    
    public Address[] replyToAddresses;

    public String messageId;
    public String[] references;
    public String[] keywords;

    public Date date;
    /**
     * Created on the first setDateHeader call, then shared with copies made by copyTo.
     */
    public SimpleDateFormat dateFormat;
    public Integer importance;

    @Override
    public void clear()
    {
        super.clear();
        // The caches are nulled as well; otherwise getters would keep returning values of headers
        // that no longer exist.
        fromAddresses = null;
        toAddresses = null;
        ccAddresses = null;
        bccAddresses = null;
        replyToAddresses = null;
        messageId = null;
        references = null;
        keywords = null;
        date = null;
        importance = null;
    }

    @Override
    public void copyTo(HeaderList headerList)
    {
        super.copyTo(headerList);
        // The target must be a MimeMessageHeaders. Any other HeaderList gets the base headers
        // copied and then throws ClassCastException here.
        MimeMessageHeaders copy = (MimeMessageHeaders)headerList;
        copy.messageId = messageId;
        copy.date = date;
        copy.dateFormat = dateFormat;
        copy.importance = importance;
        copy.fromAddresses = fromAddresses;
        copy.toAddresses = toAddresses;
        copy.ccAddresses = ccAddresses;
        copy.bccAddresses = bccAddresses;
        copy.replyToAddresses = replyToAddresses;
        copy.references = references;
        copy.keywords = keywords;
    }

    @Override
    public MimeMessageHeaders clone()
    {
        MimeMessageHeaders clone = new MimeMessageHeaders();
        copyTo(clone);
        return clone;
    }

    public void setDateHeader(Date date) throws MessagingException
    {
        if (dateFormat == null)
        {
            /*
             * Format for outgoing date headers.
             */
            dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        }

        // add appends, so an earlier Date header stays next to the new one; resetDate removes it
        // first.
        add("Date", dateFormat.format(date));
        // Caches the same Date so getDate2 returns it without parsing header text.
        setDate(date);
    }

    /**
     * Normalize {@link Address} email field to lower case.
     */
    public final void normalizeAddresses(final Address... ad)
    {
        // Null arrays, null elements and null address strings are skipped. Each Address is changed
        // in place, so the caller's objects become lower case too. A fixed locale keeps the result
        // independent of the device language.
        if (ad != null)
        {
            for (final Address address : ad)
            {
                if (address != null && address.getAddress() != null)
                {
                    address.setAddress(address.getAddress().toLowerCase(Locale.US));
                }
            }
        }
    }

    /**
     * Set "from" {@link Address} for this MIME message.
     */
    public void setFrom(final Address address) throws MessagingException {
        if (address != null) {
            normalizeAddresses(address);
            set("From", address.toHeaderString());
            fromAddresses = new Address[] {
                    address
            };
        } else {
            // Only the cache is cleared. A From header already present stays, so the next getFrom
            // parses it again.
            fromAddresses = null;
        }

    }


    public Address[] getFrom() {
        if (fromAddresses == null) {
            String from = getFirst("From");
            Address[] senders = parseAddresses(from);
            if (senders == null || senders.length == 0) {
                from = getFirst("Sender");
                senders = parseAddresses(from);
            }
            normalizeAddresses(senders);
            // An empty result is cached but a null one is not, so a null parse is repeated on the
            // next call.
            fromAddresses = senders;
        }

        return fromAddresses;
    }

    /**
     * Returns the importance taken from the "Importance" header ("high" is 1, "low" is 5) or, if that header is absent,
     * the numeric value of the "X-Priority" header. Defaults to 3 (normal priority).
     */
    public int getImportance()
    {
        if (importance == null)
        {
            String importanceHeader = getFirst("Importance");
            if (importanceHeader != null)
            {
                // Match ignores case. Any other value, for example "normal", gives
                // 3, and X-Priority is not consulted when Importance exists.
                if ("high".equalsIgnoreCase(importanceHeader.trim()))
                    importance = 1;
                else if ("low".equalsIgnoreCase(importanceHeader.trim()))
                    importance = 5;
            }
            else
            {
                String priorityHeader = getFirst("X-Priority");
                if (priorityHeader != null)
                    try
                {
                    // "1" and "1 (Highest)" give 1; a value without leading digits throws
                    // NumberFormatException and ends as 3. The number is not range-checked.
                    importance = Integer.valueOf(priorityHeader.trim().split("\\D")[0]);
                } catch (Exception e)
                {
                    //ignored
                }
            }

            // The result is cached, so header changes made later through set or add do not affect
            // it until clear or setImportance.
            if (importance == null) importance = 3;
        }
        return importance;
    }

    public void setImportance(int importance)
    {
        this.importance = importance;
    }

    /**
     * Generate a new Message-ID value using the domain from our From address.
     */
    public final String generateMessageId()
    {
        String domain = "android.com";
        Address[] from = getFrom();
        if (from != null && from.length > 0 && from[0] != null && from[0].getAddress() != null)
        {
            String[] parts = from[0].getAddress().split("@");
            domain = parts[parts.length - 1];
        }
        return "<" + UUID.randomUUID().toString() + "@" + domain + ">";
    }

    /**
     * Returns the value of the "Message-ID" header field. If the field is unavailable, this method will attempt to generate one from the domain portion of
     * the From address.
     */
    public String getMessageId() throws MessagingException
    {
        if (messageId == null)
        {
            String[] header = getValues("Message-ID");
            if (header != null && header.length > 0)
            {
                // When several Message-ID headers exist, the last one wins.
                messageId = header[header.length - 1];
            }
        }

        if (messageId == null)
        {
            // Generation happens once: setMessageId caches the id, and the extra header marks it
            // as made locally, so later calls return the same value.
            setMessageId(generateMessageId());
            add( "X-Is-Generated-Message-Id", Boolean.toString(true) );
        }
        else if (!messageId.startsWith("<"))
        {
            // Angle brackets are added where missing, so a stored "abc@host" is returned as
            // "<abc@host>"; the generated form already has both.
            messageId = "<" + messageId;
        }

        if (!messageId.endsWith(">"))
        {
            messageId = messageId + ">";
        }

        return messageId;
    }

    /**
     * Set the identifier for this MIME message.
     */
    public void setMessageId(String messageId) throws HeaderException
    {
        set("Message-ID", messageId);
        this.messageId = messageId;
    }


    /**
     * Returns the {@link Address}/recipient information for the MIME message.
     */
    public Address[] getRecipients(MessageItem.RecipientType recipientType) throws MessagingException
    {
        // Each type is parsed once and cached, including an empty result. Later raw header edits
        // therefore need setRecipients or clear before they show here.
        if (recipientType == MessageItem.RecipientType.TO)
        {
            if (toAddresses == null)
            {
                normalizeAddresses(toAddresses = parseAddresses(getFirst("To")));
            }
            return toAddresses;
        }

        if (recipientType == MessageItem.RecipientType.CC)
        {
            if (ccAddresses == null)
            {
                normalizeAddresses(ccAddresses = parseAddresses(getFirst("CC")));
            }
            return ccAddresses;
        }

        if (recipientType == MessageItem.RecipientType.BCC)
        {
            if (bccAddresses == null)
            {
                normalizeAddresses(bccAddresses = parseAddresses(getFirst("BCC")));
            }
            return bccAddresses;
        }

        throw new MessagingException("Unrecognized recipient type.");
    }


    /**
     * Set the {@link Address}es recipients for the MIME message.
     */
    public void setRecipients(final MessageItem.RecipientType recipientType, final Address[] addresses) throws MessagingException {
        // Normalizing runs before the type check, so the given addresses are lower-cased even when
        // the type is then rejected.
        normalizeAddresses(addresses);
        if (recipientType == MessageItem.RecipientType.TO) {
            // A null or empty array removes the header and its cache; getRecipients then parses
            // the absent header into an empty array.
            if (addresses == null || addresses.length == 0) {
                removeAll("To");
                toAddresses = null;
            } else {
                set("To", Address.joinToHeaderString(addresses));
                toAddresses = addresses;
            }
        } else if (recipientType == MessageItem.RecipientType.CC) {
            if (addresses == null || addresses.length == 0) {
                removeAll("CC");
                ccAddresses = null;
            } else {
                set("CC", Address.joinToHeaderString(addresses));
                ccAddresses = addresses;
            }
        } else if (recipientType == MessageItem.RecipientType.BCC) {
            if (addresses == null || addresses.length == 0) {
                removeAll("BCC");
                bccAddresses = null;
            } else {
                set("BCC", Address.joinToHeaderString(addresses));
                bccAddresses = addresses;
            }
        } else {
            throw new MessagingException("Unrecognized recipient type.");
        }

    }


    /**
     * Returns the date parsed from the "Date" header of the MIME message, or null if it cannot be parsed.
     */
    public Date getDate2()
    {
        if (date == null)
        {
            // A missing or unparsable header is swallowed and leaves date null, so the parse is
            // tried again on the next call.
            try
            {
                String header = getFirst("Date");
                String unfoldedAndDecodedHeader = MimeUtility.unfoldAndDecode(header);
                // The "Date: " prefix turns the value back into a full field line for the mime4j
                // parser, which yields a DateTimeField for this field name.
                DateTimeField dateTime = (DateTimeField)DefaultFieldParser.parse("Date: " + unfoldedAndDecodedHeader);
                date = dateTime.getDate();
            } catch (Exception e)
            {
                //ignored
            }
        }
        return date;
    }

    /**
     * Set the date information for the MIME message.
     */
    public void setDate(Date date)
    {
        // Changes only the cached value; the Date header text is left as it is.
        this.date = date;
    }

    /**
     * Replace the "Date" header of the MIME message.
     */
    public void resetDate(Date date) throws MessagingException
    {
        // Removing first leaves exactly one Date header after setDateHeader adds the new one.
        removeAll("Date");
        setDateHeader(date);
    }

    /**
     * Set "Reply-to" {@link Address} for this MIME message.
     */
    public void setReplyTo(Address[] replyTo) throws MessagingException
    {
        // A null or empty array removes the Reply-to header and its cache.
        if (replyTo == null || replyTo.length == 0)
        {
            removeAll("Reply-to");
            replyToAddresses = null;
        } else
        {
            set("Reply-to", Address.joinToHeaderString(replyTo));
            replyToAddresses = replyTo;
        }
    }

    public final Address[] parseAddresses(String addressList)
    {
        String parsed = MimeUtility.unfold(addressList);
        // Null or blank input gives an empty array; a null from Address.parse is passed through
        // unchanged.
        if (parsed == null || parsed.length() == 0) return new Address[] {
        };

        Address[] outAddrs = Address.parse(parsed);
        if (outAddrs == null) return outAddrs;
        boolean validParse = true;
        // A parse counts as valid only if every address contains @.
        for (Address addr : outAddrs)
        {
            if (addr.getAddress() == null || !addr.getAddress().contains("@"))
            {
                validParse = false;
                break;
            }
        }
        // After an invalid parse, the decoded header text is parsed again. That result replaces
        // the first only if it also passes the @ check; otherwise the first result is returned.
        if (!validParse)
        {
            String decoded = MimeUtility.decode(addressList);
            if (decoded != null && decoded.length() > 0)
            {
                Address[] decodedAddrs = Address.parse(decoded);
                validParse = true;
                for (Address addr : decodedAddrs)
                {
                    if (addr.getAddress() == null || !addr.getAddress().contains("@"))
                    {
                        validParse = false;
                        break;
                    }
                }
                if (validParse)
                {
                    outAddrs = decodedAddrs;
                }
            }
        }
        return outAddrs;
    }
}
