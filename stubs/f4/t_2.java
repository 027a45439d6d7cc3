// Stand-in for Firebase Remote Config's fetch continuation (minified f4.t_2): no server here, so the
// fetch completes with nothing fetched.
package f4;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class t_2 implements Continuation<Object, Task<Object>> {
    public t_2(com.google.firebase.remoteconfig.internal.a_2 handler, long minimumFetchInterval) {
    }

    @Override
    public Task<Object> then(Task<Object> task) {
        return Tasks.forResult(null);
    }
}
