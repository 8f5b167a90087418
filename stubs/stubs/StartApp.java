// The start (README): runs the app on the phone's stand-in the way a phone would. The switch and
// contacts stand-ins come up, SplashScreen is launched as the launcher starts it, the service and
// the activities it starts are run, and once RootActivity shows the dial pad registered, a PNG of
// the screen is saved under target/ and its path printed.
package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SplashScreen;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SignallingState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramSocket;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		int port;
		try (DatagramSocket socket = new DatagramSocket(0))
		{
			port = socket.getLocalPort();
		}
		SipSwitch sipSwitch = new SipSwitch(port);
		sipSwitch.addAccount("15550100100", "PASSWORD_PLACEHOLDER", 12.5);
		sipSwitch.setPrice("0044", 0.05);
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsProviderStub.AUTHORITY);
		ContactsProviderStub.addContact("Anna Smith", new String[] {"+44 20 7946 0001", "0044207"}, "anna@example.com");

		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("MobileDialer", 0).edit().putInt("server_port", port).commit();

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, SplashScreen.class.getName());
		Activity splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		Robolectric.buildService(DialerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		Intent[] next = new Intent[1];
		Wait.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		RootActivity root = Robolectric.buildActivity(RootActivity.class, next[0]).setup().get();
		Wait.until(() -> SignallingState.registered && SignallingState.balance.length() != 0);
		Wait.until(() -> true);

		View screen = root.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png").getAbsoluteFile();
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The dial pad, registered: " + png);
		sipSwitch.close();
	}
}
