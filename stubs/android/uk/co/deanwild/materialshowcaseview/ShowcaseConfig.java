// Stand-in for MaterialShowcaseView (uk.co.deanwild:materialshowcaseview), which no repository here serves.
// Written from the app's calls: what all items of a sequence share.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    /** Milliseconds before each item shows. */
    long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
