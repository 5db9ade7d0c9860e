// Stand-in for Play services analytics: builders that turn hit fields into a parameter map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Produces maps keyed by bare measurement-protocol names such as "t" and "utc", unlike the Play
 * services builders, which key the same fields with a leading ampersand, such as "&t" and "&utc".
 */
public final class HitBuilders {
    private HitBuilders() {
    }

    static class HitBuilder {
        private final Map<String, String> params = new HashMap<>();

        HitBuilder(String hitType) {
            params.put("t", hitType);
        }

        final void set(String name, String value) {
            if (value == null) {
                params.remove(name);
            } else {
                params.put(name, value);
            }
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class TimingBuilder extends HitBuilder {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            set("utc", category);
            return this;
        }

        public TimingBuilder setValue(long milliseconds) {
            set("utt", String.valueOf(milliseconds));
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            set("utv", variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            set("utl", label);
            return this;
        }
    }

    public static class TransactionBuilder extends HitBuilder {
        public TransactionBuilder() {
            super("transaction");
        }

        public TransactionBuilder setTransactionId(String transactionId) {
            set("ti", transactionId);
            return this;
        }

        public TransactionBuilder setAffiliation(String affiliation) {
            set("ta", affiliation);
            return this;
        }

        public TransactionBuilder setRevenue(double revenue) {
            set("tr", String.valueOf(revenue));
            return this;
        }

        public TransactionBuilder setTax(double tax) {
            set("tt", String.valueOf(tax));
            return this;
        }

        public TransactionBuilder setShipping(double shipping) {
            set("ts", String.valueOf(shipping));
            return this;
        }

        public TransactionBuilder setCurrencyCode(String currencyCode) {
            set("cu", currencyCode);
            return this;
        }
    }

    public static class ItemBuilder extends HitBuilder {
        public ItemBuilder() {
            super("item");
        }

        public ItemBuilder setTransactionId(String transactionId) {
            set("ti", transactionId);
            return this;
        }

        public ItemBuilder setName(String name) {
            set("in", name);
            return this;
        }

        public ItemBuilder setSku(String sku) {
            set("ic", sku);
            return this;
        }

        public ItemBuilder setCategory(String category) {
            set("iv", category);
            return this;
        }

        public ItemBuilder setPrice(double price) {
            set("ip", String.valueOf(price));
            return this;
        }

        public ItemBuilder setQuantity(long quantity) {
            set("iq", String.valueOf(quantity));
            return this;
        }

        public ItemBuilder setCurrencyCode(String currencyCode) {
            set("cu", currencyCode);
            return this;
        }
    }
}
