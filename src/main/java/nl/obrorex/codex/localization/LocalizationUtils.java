package nl.obrorex.codex.localization;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public final class LocalizationUtils {
    private LocalizationUtils() {}

    /**
     * Makes the locale the default of the process and of the context's resources, so strings,
     * dates and numbers use it from now on.
     */
    public static void setLocale(Context context, String language, String country) {
        final Locale locale = new Locale(language, country);
        Locale.setDefault(locale);

        final Resources resources = context.getResources();
        final Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
