package com.solsalix.unify.service.api;

import a.t;
import a.x;

import com.google.b.e;

import d.m;
import d.o;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class RetrofitFactory {

    /**
     * This throws IllegalArgumentException when t.e yields null, or when the last path segment is
     * not empty. For example, a base ending "/api" is rejected and one ending "/api/" passes.
     */
    public static m create(String apiServerUrl) {
        m.a_2 mBuilder = new m.a_2();
            o.a(apiServerUrl, "baseUrl == null");
            {
                t baseUrl = t.e(apiServerUrl);
                if (baseUrl == null) {
                    throw new IllegalArgumentException("Illegal URL: " + apiServerUrl);
                } else {
                    o.a(baseUrl, "baseUrl == null");
                    List pathSegments = baseUrl.d;
                    if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                        throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
                    } else {
                        mBuilder.c = baseUrl;
                        e mGson = new e();
                        d.a.a.a_2 converterFactory = new d.a.a.a_2(mGson);
                        // This is the only converter added, so every body goes through it.
                        mBuilder.d_4.add(o.a(converterFactory, "factory == null"));
                        // c was just set to a non-null value, so this branch cannot throw here.
                        if (mBuilder.c == null) {
                            throw new IllegalStateException("Base URL required.");
                        } else {
                            a.e.a_2 callFactory = mBuilder.b;
                            if (callFactory == null) {
                                // A new x is made on every create call, so separate results share
                                // no call factory.
                                callFactory = new x();
                            }

                            Executor callbackExecutor = mBuilder.f;
                            if (callbackExecutor == null) {
                                callbackExecutor = mBuilder.a.b();
                            }

                            // The lists are copied, and the executor-based adapter is appended
                            // after any adapters set on the builder.
                            List callAdapterFactories = new ArrayList(mBuilder.e);
                            callAdapterFactories.add(mBuilder.a.a(callbackExecutor));
                            List converterFactories = new ArrayList(mBuilder.d_4);
                            return new m(callFactory, mBuilder.c, converterFactories, callAdapterFactories, callbackExecutor, mBuilder.g);
                        }
                    }
                }
            }
    }

}
