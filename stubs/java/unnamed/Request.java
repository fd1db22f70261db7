// Stand-in for the renamed HTTP client's Request (library not served here): a URL and its headers.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class Request {
    final HttpUrl url;
    final List<String> headers;

    Request(Builder builder) {
        this.url = builder.url;
        this.headers = new ArrayList<>(builder.headers.namesAndValues);
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.url = url;
        builder.headers.namesAndValues.addAll(headers);
        return builder;
    }

    public static final class Builder {
        HttpUrl url;
        public final Headers headers = new Headers();

        public Builder url(HttpUrl url) {
            if (url == null) {
                throw new NullPointerException("url == null");
            }
            this.url = url;
            return this;
        }

        /** Replaces every value of the header by this one. */
        public Builder header(String name, String value) {
            headers.removeAll(name);
            headers.add(name, value);
            return this;
        }

        public Builder removeHeader(String name) {
            headers.removeAll(name);
            return this;
        }

        public Request build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }

    /** Header names and values, in the order added; a name may repeat. */
    public static final class Headers {
        final List<String> namesAndValues = new ArrayList<>();

        /**
         * Takes any name and value unchecked here; the client library's header builder rejects a
         * null or empty name and characters not allowed in a header.
         */
        public Headers add(String name, String value) {
            namesAndValues.add(name);
            namesAndValues.add(value);
            return this;
        }

        void removeAll(String name) {
            for (int i = namesAndValues.size() - 2; i >= 0; i -= 2) {
                if (namesAndValues.get(i).equalsIgnoreCase(name)) {
                    namesAndValues.remove(i + 1);
                    namesAndValues.remove(i);
                }
            }
        }
    }
}
