// Stand-in for Firebase Remote Config's activate continuation (minified f1.b_2): nothing was fetched,
// so nothing is activated (result false).
package f1;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class b_2 implements SuccessContinuation<Object, Boolean> {
    public b_2(na.b_2 config) {
    }

    @Override
    public Task<Boolean> then(Object fetched) {
        return Tasks.forResult(false);
    }
}
