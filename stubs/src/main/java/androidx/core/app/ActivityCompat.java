// Stand-in for AndroidX core's ActivityCompat (served only as an AAR, which this Maven build cannot use).
package androidx.core.app;

import android.content.Context;
import android.os.Process;

public class ActivityCompat
{
    public static int checkSelfPermission(Context context, String permission)
    {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
