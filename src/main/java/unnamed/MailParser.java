/*
 * Pulls the accept, decline and maybe links out of a quoted-printable mail body. parseLinks
 * matches each line against the three labels, passes hits to extractLink, and stops once all three
 * are set; a missing label leaves its field null.
 */
package unnamed;

public class MailParser {
  public class Links {
    public String maybe;
    public String decline;
    public String accept;
  }

  public Links parseLinks (String message) {
    Links links = new Links ();
    String[] lines = message.split ("\n");
    for (int i = 0; i < lines.length; i++) {
      String line = lines [i];
      if (line.startsWith ("Accept =E2=80=93")) {
        links.accept = extractLink (lines, i);
      } else if (line.startsWith ("Decline =E2=80=93")) {
        links.decline = extractLink (lines, i);
      } else if (line.startsWith ("Maybe =E2=80=93")) {
        links.maybe = extractLink (lines, i);
      }
      if (links.maybe != null && links.decline != null && links.accept != null) {break;}
    }
    return links;
  }

  public final String extractLink (String[] lines, int i) {
    String line = lines [i];
    String link = line.substring (line.indexOf ("http"));
    if (line.endsWith ("=\\")) {
      link = link.substring (0, link.length () - 2);
      for (i = i + 1; i < lines.length; i++) {
        line = lines [i];
        if (line.endsWith ("=\\")) {
          link = link + line.substring (0, line.length () - 2);
        } else {
          link = link + line.substring (0, line.length () - 1);
          break;
        }
      }
    } else {
      link = link.substring (0, link.length () - 1);
    }
    link = link.replaceAll ("=3D", "=");
    return link;
  }
}
