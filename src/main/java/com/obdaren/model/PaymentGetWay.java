/*
 * Holds a payment response that Gson maps from JSON. The outer object carries the result and
 * message strings plus one nested GetWayResult. GetWayResult groups the request parameters: key
 * and profile identifiers, amount, currency, card details, a request URL, a query string, a
 * reference number and a transaction id. It also holds a signature with the names of the signed
 * and unsigned fields and a signing time. Nothing here validates or combines the values; the
 * getters return the stored values and the setters overwrite them one at a time.
 */
package com.obdaren.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentGetWay {
    /**
     * Stays null when the JSON has no "data" key, so callers must check it before reading any
     * payment field.
     */
    @Expose
    @SerializedName("data")
    private GetWayResult data;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * Kept as the raw string from the "result" key; nothing in this class turns it into a success
     * flag or status value.
     */
    @Expose
    @SerializedName("result")
    private String result;

    /**
     * Returns the held instance itself, so changes made through its setters show up in this
     * response too.
     */
    public GetWayResult getData() {
        return this.data;
    }

    public String getMessage() {
        return this.message;
    }

    public String getResult() {
        return this.result;
    }

    public void setData(GetWayResult data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * A non-static inner class, so code outside JSON parsing must create it through an outer
     * instance, as in response.new GetWayResult().
     */
    public class GetWayResult {
        @Expose
        @SerializedName("access_key")
        private String accessKey;
        /**
         * Boxed, so it has three states: null when the key is missing, true, or false.
         */
        @Expose
        @SerializedName("allow_payment_token_update")
        private Boolean allowPaymentTokenUpdate;
        /**
         * Gson reads an Integer only from a whole number within int range: 1500 and 1500.0 both
         * give 1500, but 15.5 or a value past 2147483647 fails the whole parse.
         */
        @Expose
        @SerializedName("amount")
        private Integer amount;
        @Expose
        @SerializedName("card_expiry_date")
        private String cardExpiryDate;
        @Expose
        @SerializedName("card_number")
        private String cardNumber;
        @Expose
        @SerializedName("card_type")
        private String cardType;
        @Expose
        @SerializedName("currency")
        private String currency;
        @Expose
        @SerializedName("locale")
        private String locale;
        /**
         * Stored exactly as received; the query string is not parsed or joined to this URL here.
         */
        @Expose
        @SerializedName("payment_request_url")
        private String paymentRequestUrl;
        @Expose
        @SerializedName("profile_id")
        private String profileId;
        @Expose
        @SerializedName("query_string")
        private String queryString;
        /**
         * Same Integer limits as amount, so a reference number longer than ten digits cannot be
         * read into this field.
         */
        @Expose
        @SerializedName("reference_number")
        private Integer referenceNumber;
        /**
         * Nothing here computes or checks the signature, so changing any signed value through a
         * setter leaves this signature no longer matching.
         */
        @Expose
        @SerializedName("signature")
        private String signature;
        @Expose
        @SerializedName("signed_date_time")
        private String signedDateTime;
        /**
         * One comma-style string as received, not a list; splitting it into field names is left to
         * callers.
         */
        @Expose
        @SerializedName("signed_field_names")
        private String signedFieldNames;
        @Expose
        @SerializedName("transaction_type")
        private String transactionType;
        @Expose
        @SerializedName("transaction_uuid")
        private String transactionUuid;
        @Expose
        @SerializedName("unsigned_field_names")
        private String unsignedFieldNames;

        public String getAccessKey() {
            return this.accessKey;
        }

        public Boolean getAllowPaymentTokenUpdate() {
            return this.allowPaymentTokenUpdate;
        }

        /**
         * May be null; unboxing the result straight into an int throws NullPointerException when
         * the JSON had no amount.
         */
        public Integer getAmount() {
            return this.amount;
        }

        public String getCardExpiryDate() {
            return this.cardExpiryDate;
        }

        public String getCardNumber() {
            return this.cardNumber;
        }

        public String getCardType() {
            return this.cardType;
        }

        public String getCurrency() {
            return this.currency;
        }

        public String getLocale() {
            return this.locale;
        }

        public String getPaymentRequestUrl() {
            return this.paymentRequestUrl;
        }

        public String getProfileId() {
            return this.profileId;
        }

        public String getQueryString() {
            return this.queryString;
        }

        public Integer getReferenceNumber() {
            return this.referenceNumber;
        }

        public String getSignature() {
            return this.signature;
        }

        public String getSignedDateTime() {
            return this.signedDateTime;
        }

        public String getSignedFieldNames() {
            return this.signedFieldNames;
        }

        public String getTransactionType() {
            return this.transactionType;
        }

        public String getTransactionUuid() {
            return this.transactionUuid;
        }

        public String getUnsignedFieldNames() {
            return this.unsignedFieldNames;
        }

        public void setAccessKey(String accessKey) {
            this.accessKey = accessKey;
        }

        /**
         * Accepts null, which restores the unknown state that a missing JSON key gives.
         */
        public void setAllowPaymentTokenUpdate(Boolean allowPaymentTokenUpdate) {
            this.allowPaymentTokenUpdate = allowPaymentTokenUpdate;
        }

        public void setAmount(Integer amount) {
            this.amount = amount;
        }

        public void setCardExpiryDate(String cardExpiryDate) {
            this.cardExpiryDate = cardExpiryDate;
        }

        public void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }

        public void setPaymentRequestUrl(String paymentRequestUrl) {
            this.paymentRequestUrl = paymentRequestUrl;
        }

        public void setProfileId(String profileId) {
            this.profileId = profileId;
        }

        public void setQueryString(String queryString) {
            this.queryString = queryString;
        }

        public void setReferenceNumber(Integer referenceNumber) {
            this.referenceNumber = referenceNumber;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setSignedDateTime(String signedDateTime) {
            this.signedDateTime = signedDateTime;
        }

        public void setSignedFieldNames(String signedFieldNames) {
            this.signedFieldNames = signedFieldNames;
        }

        public void setTransactionType(String transactionType) {
            this.transactionType = transactionType;
        }

        public void setTransactionUuid(String transactionUuid) {
            this.transactionUuid = transactionUuid;
        }

        public void setUnsignedFieldNames(String unsignedFieldNames) {
            this.unsignedFieldNames = unsignedFieldNames;
        }
    }
}
