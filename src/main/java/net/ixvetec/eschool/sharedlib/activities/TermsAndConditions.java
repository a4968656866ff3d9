package net.ixvetec.eschool.sharedlib.activities;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.utils.Api;

/**
 * Fetches the terms and conditions URL for a software ID (extra "Software_ID") from the server,
 * then shows that page in a WebView. Same flow as PrivacyPolicy.
 */
public class TermsAndConditions extends PrivacyPolicy {

    {
        GetPrivacyPolicyUrl = Api.eschool_schoolWebsiteApi.GetSoftwareTermsAndConditionsUrl;
        titleId = R.string.terms_and_conditions_title;
    }
}
