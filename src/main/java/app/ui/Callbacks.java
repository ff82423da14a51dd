package app.ui;

import com.badlogic.gdx.Gdx;

/**
 * The callback shapes the UI layer passes around, and the app-thread helpers they run on.
 */
public class Callbacks {
    public interface Getter {
        Object Run();
    }

    public interface Func<R, A> {
        R Call(A a);
    }

    public interface BiFunc<R, A, B> {
        R Call(A a, B b);
    }

    public interface ChangeListener<T> {
        void OnChange(T value);
    }

    public interface ResultSupplier<T> {
        T Run();
    }

    public interface BooleanConsumer<T> {
        void accept(T value);
    }

    public static float GetDeltaTime() {
        return Gdx.graphics.getDeltaTime();
    }
}
