package run;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner whose sandbox takes org.apache.http from the class path (httpclient 4.5,
 * which the AWS Java SDK's clients are built on) instead of android-all's old copy, whose classes
 * lack members the SDK uses (NoSuchFieldError INSTANCE when an S3 client is created). For the run
 * and for tests that create AWS SDK clients in the app's own code.
 */
public class BoxRunner extends RobolectricTestRunner {

    public BoxRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // One class is named too: Robolectric tells sandboxes apart by the classes left out, not
        // the packages, and would otherwise reuse a plain test's sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").doNotAcquireClass("org.apache.http.HttpHost").build();
    }
}
