package common;

/**
 * Stand-in for the outside library class common.ActivityResources, which no registry serves.
 * BaseActivity creates one per activity and calls release() in onDestroy; this replacement holds
 * no resources, so release() has nothing to free.
 */
public class ActivityResources {

    public void release() {
    }
}
