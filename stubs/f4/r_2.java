// Stand-in for a Firebase Remote Config success continuation (minified f4.r_2, instance p): passes on.
package f4;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class r_2 implements SuccessContinuation<Object, Object> {
    public static final r_2 p = new r_2();

    @Override
    public Task<Object> then(Object result) {
        return Tasks.forResult(result);
    }
}
