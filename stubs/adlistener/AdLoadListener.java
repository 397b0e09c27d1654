// Stand-in for the cross-promotion library's load listener, which is not served: the callback of
// adloader.DefaultAdList, with the two members LauncherActivity overrides.
package adlistener;

public interface AdLoadListener {
    void onLoaded();

    void onFailed();
}
