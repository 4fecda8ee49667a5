package nz.rennotra.MobileEvents.Results;

import nz.rennotra.MobileEvents.WebPage.WebPageFragment;

/**
 * Shows one result link as a web page.
 */
public class ResultsDetailsFragment extends WebPageFragment {

    public static ResultsDetailsFragment newInstance(String link) {
        return withUrl(new ResultsDetailsFragment(), link);
    }
}
