/*
 * Supplies the factory for a widget's collection views. Each request gets a new
 * CategoryListFactory built from the application context and the request's intent.
 */
package com.velbenor;

import app.settings.CategoryListFactory;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import kotlin.jvm.internal.Intrinsics;

public final class HelloWidgetService extends RemoteViewsService {
    @Override
    public final RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Uses the application context, not the service itself.
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        return new CategoryListFactory(applicationContext, intent);
    }
}
