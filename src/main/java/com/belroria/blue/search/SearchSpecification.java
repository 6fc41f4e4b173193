package com.belroria.blue.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parts a search is built of: fields, operators and conditions.
 */
public interface SearchSpecification extends Parcelable {

    enum SearchField {
        ACCOUNT_UUID,
        FOLDER,
        DISPLAY_CLASS,
        SUBJECT,
        SENDER,
        TO,
        CC,
        MESSAGE_CONTENTS,
        READ,
        FLAGGED,
        THREAD_ID,
        THREAD_GROUP_ID,
        CONTACT_ID,
        DATE
    }

    enum Operator {
        EQUALS,
        NOT_EQUALS,
        CONTAINS,
        STARTSWITH,
        ENDSWITH,
        BEFORE,
        AFTER
    }

    /** One test: a field compared with a value. */
    class SearchCondition implements Parcelable {
        public final SearchField field;
        public final Operator attribute;
        public final String value;

        public SearchCondition(SearchField field, Operator attribute, String value) {
            this.field = field;
            this.attribute = attribute;
            this.value = value;
        }

        public SearchCondition(Parcel in) {
            this.field = SearchField.values()[in.readInt()];
            this.attribute = Operator.values()[in.readInt()];
            this.value = in.readString();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SearchCondition)) {
                return false;
            }
            SearchCondition other = (SearchCondition) o;
            return field == other.field && attribute == other.attribute
                    && (value == null ? other.value == null : value.equals(other.value));
        }

        @Override
        public int hashCode() {
            return (field.hashCode() * 31 + attribute.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(field.ordinal());
            dest.writeInt(attribute.ordinal());
            dest.writeString(value);
        }

        public static final Parcelable.Creator<SearchCondition> CREATOR = new Parcelable.Creator<SearchCondition>() {
            @Override
            public SearchCondition createFromParcel(Parcel in) {
                return new SearchCondition(in);
            }

            @Override
            public SearchCondition[] newArray(int size) {
                return new SearchCondition[size];
            }
        };
    }
}
