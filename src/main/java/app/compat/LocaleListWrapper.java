/*
 * Wraps a platform LocaleList passed in as a plain Object, and forwards equality, hashing and text
 * form to it. get() returns the list's first locale.
 */
package app.compat;

import android.os.LocaleList;

import androidx.annotation.NonNull;


import java.util.Locale;

/**
 * {@link LocaleHolder} backed by a {@link LocaleList}.
 */
public final class LocaleListWrapper {
    public final LocaleList localeList;

    public LocaleListWrapper(Object localeList) {
      // The argument is cast here, so anything other than a LocaleList fails in the constructor.
      this.localeList = (LocaleList) localeList;
    }

    public final Object getWrapped() {
      return localeList;
    }

    @Override
    public final boolean equals(Object locale) {
      // Equal when the other wrapper holds an equal LocaleList.
      return localeList.equals(((LocaleListWrapper) locale).getWrapped());
    }

    public final Locale get() {
      return localeList.get(0);
    }

    @Override
    public final int hashCode() {
      return localeList.hashCode();
    }

    @Override
    @NonNull
    public final String toString() {
      return localeList.toString();
    }
  }
