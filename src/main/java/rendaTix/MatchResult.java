/*
 * Holds a native matcher built from reference keypoints and scores other keypoint sets against it,
 * keeping the latest set it was given.
 */
package rendaTix;

public class MatchResult implements Disposable
{
    private long jni_ptr = 0;

    static {
        System.loadLibrary("rendaTix");
    }

    private native long init(long keypoints);
    private native float matchKeypoints(long jni_ptr, long keypoints);
    private native void dispose(long ptr);

    private MatchKeypoints mRefKeypoints;
    private MatchKeypoints mLastKeypoints;

    public MatchResult(MatchKeypoints refKeypoints)
    {
        jni_ptr = init(refKeypoints.jni());
        mRefKeypoints = refKeypoints;
    }

    /**
     * The reference keypoints are only dropped here, not disposed; the last matched set is
     * disposed.
     */
    public void dispose()
    {
        dispose(jni_ptr);
        jni_ptr = 0;
        mRefKeypoints = null;
        if (mLastKeypoints != null) {
            mLastKeypoints.dispose();
            mLastKeypoints = null;
        }
    }

    /**
     * Takes ownership of the given keypoints. A different previously matched set is disposed, and
     * passing the same object again keeps it.
     */
    public float matchKeypoints(MatchKeypoints keypoints)
    {
        if (mLastKeypoints != null && mLastKeypoints != keypoints) {
            mLastKeypoints.dispose();
        }
        mLastKeypoints = keypoints;
        return matchKeypoints(jni_ptr, mLastKeypoints.jni());
    }

    public int getNumKeypoints()
    {
        // Valid only after matchKeypoints has been called; before that, mLastKeypoints is null.
        return mLastKeypoints.getKeypointsCount();
    }

    public int getNumRefKeypoints()
    {
        return mRefKeypoints.getKeypointsCount();
    }

}
