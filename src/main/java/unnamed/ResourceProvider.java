/*
 * Supplies one of four values for the activity, chosen by the byte code given at construction: 1
 * gives the start URL, 2 the text of the back.js asset, 3 the ConnectivityManager, and any other
 * code the AudioManager. Nothing is cached: each provide call fetches or computes its value again.
 */
package unnamed;

import ai.zenlato.app.MainActivity;

import android.media.AudioManager;
import android.net.ConnectivityManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

public final class ResourceProvider implements ValueProvider {
    public ResourceProvider(MainActivity activity, byte action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public Object provide() {
        // Checked exceptions from reading the asset or from the reflective addSuppressed call are
        // caught below and rethrown unchanged, so provide needs no throws clause.
        try {
            byte action = this.action;
            MainActivity mainActivity = this.activity;

            switch (action) {
                case 2: {
                    // Opening the asset throws IOException if back.js is missing, and that
                    // exception reaches the caller through rethrow.
                    InputStream open = mainActivity.getAssets().open("back.js");

                    open.getClass();
                    Charset charset = TextCharsets.DEFAULT;
                    InputStreamReader inputStreamReader = new InputStreamReader(open, charset);
                    // The whole file is decoded with TextCharsets.DEFAULT and copied through an
                    // 8192-char buffer into a StringWriter.
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
                    String script;

                    try {
                        StringWriter stringWriter = new StringWriter();
                        char[] buffer = new char[8192];
                        for (int read = bufferedReader.read(buffer); read >= 0; read = bufferedReader.read(buffer)) {
                            stringWriter.write(buffer, 0, read);
                        }
                        script = stringWriter.toString();
                        script.getClass();
                    } catch (Throwable failure) {
                        try {
                            throw failure;
                        } finally {
                            try {
                                bufferedReader.close();
                            } catch (Throwable closeFailure) {
                                // An exception cannot be added as suppressed to itself, hence the
                                // identity check.
                                if (failure != closeFailure) {
                                    Integer sdkInt = SdkVersion.SDK_INT;
                                    // before API 19 addSuppressed is only reachable reflectively
                                    if (sdkInt != null && sdkInt.intValue() < 19) {
                                        Method addSuppressed = ThrowableMethods.addSuppressedMethod;
                                        if (addSuppressed != null) {
                                            addSuppressed.invoke(failure, closeFailure);
                                        }
                                    } else {
                                        failure.addSuppressed(closeFailure);
                                    }
                                }
                            }
                        }
                    }
                    // Reached only after a complete read, because the catch always rethrows; this
                    // closes the reader on success.
                    bufferedReader.close();
                    return script;
                }

                case 1: {
                    String homeUrl = mainActivity.getHomeUrl();
                    if (homeUrl == null) {
                        homeUrl = "https://service.example";
                    }
                    return homeUrl + "/?app=android";
                }

                case 3: {
                    return mainActivity.getSystemService(ConnectivityManager.class);
                }

                default: {
                    return mainActivity.getSystemService(AudioManager.class);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Same unchecked-cast trick as ObjectUtils: checked exceptions escape provide, and the return
     * type only allows throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final byte action;
    public final MainActivity activity;
}
