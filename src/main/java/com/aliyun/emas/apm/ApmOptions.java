/*
 * Holds an app's start-up options and is made only through Builder. build copies the builder's
 * component and product-option lists, so changing or reusing the builder afterwards leaves options
 * that were already built unchanged. No field is validated: application, app key and channel stay
 * null unless they are set.
 */
package com.aliyun.emas.apm;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What an app starts the SDK with: its application, app key, channel, the product components it
 * turns on, their options, and the gateway address.
 */
public final class ApmOptions {
    /**
     * Used as the gateway when setGateway is never called; setGateway(null) replaces it with null.
     */
    public static final String DEFAULT_GATEWAY = "https://apm-gateway.aliyuncs.com";

    private final Application application;
    private final String appKey;
    private final String channel;
    private final List<Class<?>> components;
    private final List<ApmProductOptions> productOptions;
    private final String gateway;

    private ApmOptions(Builder builder) {
        this.application = builder.application;
        this.appKey = builder.appKey;
        this.channel = builder.channel;
        // Wrapped as unmodifiable, so the lists returned by getComponents and getProductOptions
        // throw UnsupportedOperationException on change.
        this.components = Collections.unmodifiableList(new ArrayList<>(builder.components));
        this.productOptions = Collections.unmodifiableList(new ArrayList<>(builder.productOptions));
        this.gateway = builder.gateway;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Apm.start passes this to both the reporter and the report manager.
     */
    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public List<Class<?>> getComponents() {
        return components;
    }

    public List<ApmProductOptions> getProductOptions() {
        return productOptions;
    }

    public String getGateway() {
        return gateway;
    }

    /**
     * Each setter returns the same builder so calls chain, and build can be called again to make
     * further independent options.
     */
    public static final class Builder {
        private final List<Class<?>> components = new ArrayList<>();
        private final List<ApmProductOptions> productOptions = new ArrayList<>();
        private Application application;
        private String appKey;
        private String channel;
        private String gateway = DEFAULT_GATEWAY;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        /**
         * Duplicates are kept, in the order they were added.
         */
        public Builder addComponent(Class<?> component) {
            components.add(component);
            return this;
        }

        public Builder addProductOptions(ApmProductOptions options) {
            productOptions.add(options);
            return this;
        }

        public Builder setGateway(String gateway) {
            this.gateway = gateway;
            return this;
        }

        public ApmOptions build() {
            return new ApmOptions(this);
        }
    }
}
