/*
 * Web view that shows an information page whose URL comes from the remote configuration stored in
 * the local database. Its options menu offers a version dialog and a list of third-party licenses.
 * The constructor passes the layout and a transparent background to the WebViewFragment parent as
 * arguments, and onCreate loads the URL.
 */
package nl.evvevex.psw.fragments.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;

import nl.obrorex.codex.activities.support.SingleFragmentActionBarActivity_;
import nl.obrorex.codex.fragments.support.LicenseListFragment;
import nl.obrorex.codex.fragments.support.WebViewFragment;
import nl.obrorex.codex.models.License;
import nl.obrorex.codex.models.LicensedSoftware;
import nl.obrorex.codex.views.dialogs.Dialogs;
import nl.evvevex.psw.R;
import nl.evvevex.psw.data.LocalConfigurationProvider;
import nl.evvevex.psw.data.RemoteConfigurationProvider;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsMenu;

@EFragment
@OptionsMenu(R.menu.information)
public class InformationWebViewFragment extends WebViewFragment {
    public InformationWebViewFragment() {
        // The arguments are set in the constructor, which is before the fragment can be attached,
        // the point after which Android no longer accepts setArguments.
        Bundle arguments = new Bundle();
        arguments.putInt(WebViewFragment.Arguments.sLayoutResourceId, R.layout.fragment_web_view);
        arguments.putBoolean(WebViewFragment.Arguments.sHasTransparentBackground, true);

        this.setArguments(arguments);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getUrl needs getActivity for the database helper, and the activity is available by
        // onCreate.
        this.loadUrl(this.getUrl());
    }

    public String getUrl() {
        // The helper is obtained and released around a single configuration read, so each
        // getHelper is paired with one releaseHelper.
        DatabaseHelper database_helper = DatabaseHelper.getHelper(this.getActivity(), DatabaseHelper.class);
        String url = RemoteConfigurationProvider.loadConfiguration(database_helper).information_page_url;
        DatabaseHelper.releaseHelper();

        return url;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Defaults to true. Only the version branch and the default branch replace it with the
        // parent's answer.
        boolean consumed = true;

        switch (item.getItemId()) {
            case R.id.action_version:
                try {
                    // Flags 0 ask only for basic package data, which includes versionName and
                    // versionCode.
                    PackageInfo package_info = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0);
                    // The dialog text holds the version name, the version code in parentheses and,
                    // on a second line, the local configuration name.
                    String version_text = String.format("Versie: %s (%d)\nOmgeving: %s", package_info.versionName, package_info.versionCode,
                            LocalConfigurationProvider.getConfigurationName(this.getActivity()));

                    Dialogs.show(this.getActivity(), this.getActivity().getString(R.string.button_version), version_text);
                } catch (PackageManager.NameNotFoundException e) {
                    // If the app's own package cannot be found, no dialog is shown, but the item
                    // is still passed on to the parent.
                    e.printStackTrace();
                }
                // After the dialog is shown, whether the item counts as consumed is left to the
                // parent class.
                consumed = super.onOptionsItemSelected(item);
                break;

            case R.id.action_licenses:
                // Twelve slots, each filled in order below; the list page shows them in this
                // order.
                LicensedSoftware[] licenses = new LicensedSoftware[12];

                licenses[0] = new LicensedSoftware("ACRA", "https://github.com/ACRA/acra",
                        License.get(License.Identifier.APACHE_2_0));

                licenses[1] = new LicensedSoftware("ActionBar-PullToRefresh", "https://github.com/chrisbanes/ActionBar-PullToRefresh",
                        License.get(License.Identifier.APACHE_2_0));

                licenses[2] = new LicensedSoftware("AndroidAnnotations", "http://androidannotations.org/",
                        License.get(License.Identifier.CREATIVE_COMMONS_3_0_ATTRIBUTION));

                licenses[3] = new LicensedSoftware("Commons Collections4", "http://commons.apache.org/proper/commons-collections/",
                        License.get(License.Identifier.APACHE_2_0));

                licenses[4] = new LicensedSoftware("Facebook", "https://github.com/facebook/facebook-android-sdk/",
                        License.get(License.Identifier.APACHE_2_0));

                licenses[5] = new LicensedSoftware("HttpComponents", "http://hc.apache.org",
                        License.get(License.Identifier.APACHE_2_0));

                licenses[6] = new LicensedSoftware("Jackson FasterXML", "http://wiki.fasterxml.com/JacksonHome",
                        License.get(License.Identifier.APACHE_2_0));

                // This entry uses a custom License built from a name and a URL instead of one of
                // the preset identifiers.
                licenses[7] = new LicensedSoftware("ORM Lite", "http://ormlite.com/",
                        new License("Open Source", "http://ormlite.com/javadoc/ormlite-core/doc-files/ormlite_9.html"));

                licenses[8] = new LicensedSoftware("Poetry", "https://github.com/obrorex/poetry",
                        License.get(License.Identifier.APACHE_2_0));

                licenses[9] = new LicensedSoftware("RateMyApp", "https://github.com/zalnevex/RateMyApp",
                        License.get(License.Identifier.MIT));

                licenses[10] = new LicensedSoftware("SLF4J", "http://www.slf4j.org/",
                        License.get(License.Identifier.MIT));

                licenses[11] = new LicensedSoftware("UrlImageViewHelper", "https://github.com/koush/UrlImageViewHelper",
                        License.get(License.Identifier.APACHE_2_0));

                Bundle arguments = new Bundle();
                ArrayList<LicensedSoftware> array_list = new ArrayList<LicensedSoftware>(licenses.length);
                Collections.addAll(array_list, licenses);
                // The twelve entries are copied into a list and stored in the bundle as a
                // parcelable list under the key "LICENSES".
                arguments.putParcelableArrayList("LICENSES", array_list);

                // Opens a single-fragment activity that hosts LicenseListFragment with these
                // arguments and the licenses title; consumed stays true.
                SingleFragmentActionBarActivity_.intent(this.getActivity())
                        .fragmentClass(LicenseListFragment.class.getName())
                        .fragmentArguments(arguments)
                        .title(this.getString(R.string.title_licenses))
                        .start();
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }
}
