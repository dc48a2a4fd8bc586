// Stand-in for the BidMachine SDK (an ad service, not available here).
package io.bidmachine;

/** The publisher the app's traffic is reported under. */
public final class Publisher {

    private final String name;

    private Publisher(String name) {
        this.name = name;
    }

    public static final class Builder {

        private String name;

        public Builder() {
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Publisher build() {
            return new Publisher(name);
        }
    }
}
