/*
 * Replacement for Firebase Dynamic Links' link and its builders. The long link is built in the
 * manual form: https://<domain>/?link=<deep link>&apn=...&utm_content=..., each parameter only when
 * set, values URL-encoded; a short link is remembered by FirebaseDynamicLinks.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** A block of the long link's parameters, written in the order of its keys. */
    private static class Parameters {
        private final String[] keys;
        private final Map<String, String> values = new HashMap<>();

        Parameters(String... keys) {
            this.keys = keys;
        }

        Parameters set(String key, Object value) {
            values.put(key, String.valueOf(value));
            return this;
        }

        void appendTo(Uri.Builder uri) {
            for (String key : keys) {
                if (values.containsKey(key)) {
                    uri.appendQueryParameter(key, values.get(key));
                }
            }
        }
    }

    public static class Builder {
        private final FirebaseDynamicLinks links;
        private Uri link;
        private String domain;
        private final Parameters[] blocks = new Parameters[4];

        Builder(FirebaseDynamicLinks links) {
            this.links = links;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            blocks[0] = parameters.parameters;
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            blocks[1] = parameters.parameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            blocks[2] = parameters.parameters;
            return this;
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters parameters) {
            blocks[3] = parameters.parameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            Uri.Builder uri = new Uri.Builder().scheme("https").authority(domain).path("/");
            if (link != null && !link.toString().isEmpty()) {
                uri.appendQueryParameter("link", link.toString());
            }
            for (Parameters block : blocks) {
                if (block != null) {
                    block.appendTo(uri);
                }
            }
            return new DynamicLink(uri.build());
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            // The short link is made in this process (see FirebaseDynamicLinks.shorten), unlike
            // Firebase Dynamic Links, which asks its server for one and needs a network
            // connection.
            return links.shorten(domain, buildDynamicLink().getUri());
        }
    }

    public static class AndroidParameters {
        private final Parameters parameters;

        private AndroidParameters(Parameters parameters) {
            this.parameters = parameters;
        }

        public static class Builder {
            private final Parameters parameters = new Parameters("apn", "amv", "afl");

            public Builder(String packageName) {
                parameters.set("apn", packageName);
            }

            public Builder setMinimumVersion(int version) {
                parameters.set("amv", version);
                return this;
            }

            public Builder setFallbackUrl(Uri url) {
                parameters.set("afl", url);
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(parameters);
            }
        }
    }

    public static class IosParameters {
        private final Parameters parameters;

        private IosParameters(Parameters parameters) {
            this.parameters = parameters;
        }

        public static class Builder {
            private final Parameters parameters = new Parameters("ibi", "ipbi", "ifl", "imv", "isi", "ius");

            public Builder(String bundleId) {
                parameters.set("ibi", bundleId);
            }

            public Builder setIpadBundleId(String bundleId) {
                parameters.set("ipbi", bundleId);
                return this;
            }

            public Builder setFallbackUrl(Uri url) {
                parameters.set("ifl", url);
                return this;
            }

            public Builder setMinimumVersion(String version) {
                parameters.set("imv", version);
                return this;
            }

            public Builder setAppStoreId(String id) {
                parameters.set("isi", id);
                return this;
            }

            public Builder setCustomScheme(String scheme) {
                parameters.set("ius", scheme);
                return this;
            }

            public IosParameters build() {
                return new IosParameters(parameters);
            }
        }
    }

    public static class SocialMetaTagParameters {
        private final Parameters parameters;

        private SocialMetaTagParameters(Parameters parameters) {
            this.parameters = parameters;
        }

        public static class Builder {
            private final Parameters parameters = new Parameters("st", "sd", "si");

            public Builder setTitle(String title) {
                parameters.set("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                parameters.set("sd", description);
                return this;
            }

            public Builder setImageUrl(Uri url) {
                parameters.set("si", url);
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(parameters);
            }
        }
    }

    public static class GoogleAnalyticsParameters {
        private final Parameters parameters;

        private GoogleAnalyticsParameters(Parameters parameters) {
            this.parameters = parameters;
        }

        public static class Builder {
            private final Parameters parameters = new Parameters("utm_source", "utm_medium", "utm_campaign", "utm_term", "utm_content");

            public Builder setSource(String source) {
                parameters.set("utm_source", source);
                return this;
            }

            public Builder setMedium(String medium) {
                parameters.set("utm_medium", medium);
                return this;
            }

            public Builder setCampaign(String campaign) {
                parameters.set("utm_campaign", campaign);
                return this;
            }

            public Builder setTerm(String term) {
                parameters.set("utm_term", term);
                return this;
            }

            public Builder setContent(String content) {
                parameters.set("utm_content", content);
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return new GoogleAnalyticsParameters(parameters);
            }
        }
    }
}
