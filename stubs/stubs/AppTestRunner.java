// Stand-in for the phone: the Robolectric runner that hosts the app in tests and in the start.
// JAIN-SIP (gov.nist) and its log4j stay out of the sandbox, so its types stay one class each.
package stubs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class AppTestRunner extends RobolectricTestRunner
{
	public AppTestRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("gov.nist.")
				.doNotAcquirePackage("org.apache.log4j.")
				.build();
	}
}
