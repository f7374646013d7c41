import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import MPEG1.AudioDecoderTest;

/**
 * Uses the player window as a user does, by events on its buttons and dialogs. Needs a display,
 * such as Xvfb, and the default audio line.
 */
public class PlayerFrameTest {
	private static File clip;
	private PlayerFrame frame;

	/**
	 * Four times tone48.mp3: 1.7 s of Layer III.
	 */
	@BeforeClass
	public static void writeClip() throws Exception {
		clip=File.createTempFile("tone",".mp3");
		clip.deleteOnExit();
		try (FileOutputStream out=new FileOutputStream(clip)) {
			for (int i=0;i<4;i++)
				out.write(AudioDecoderTest.resource("tone48.mp3"));
		}
	}

	@After
	public void close() {
		if (frame!=null)
			frame.dispose();
	}

	private static void await(String what,BooleanSupplier condition) throws InterruptedException {
		for (int i=0;i<100&&!condition.getAsBoolean();i++)
			Thread.sleep(50);
		assertTrue(what,condition.getAsBoolean());
	}

	private static <T extends Component> T find(Container c,Class<T> type,String text) {
		for (Component child:c.getComponents()) {
			if (type.isInstance(child)&&(text==null||text.equals(child instanceof Button?
				((Button)child).getLabel():((Label)child).getText())))
				return type.cast(child);
			if (child instanceof Container) {
				final T found=find((Container)child,type,text);
				if (found!=null)
					return found;
			}
		}
		return null;
	}

	private Button button(String label) {
		return find(frame,Button.class,label);
	}

	private static void post(AWTEvent e) {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
	}

	private void click(String label) {
		post(new ActionEvent(button(label),ActionEvent.ACTION_PERFORMED,label));
	}

	private void assertStopped() throws InterruptedException {
		await("stopped",() -> find(frame,Label.class,"-- No file --")!=null);
		assertTrue(find(frame,Label.class,"0:00:00")!=null);
		assertFalse(button("Play").isEnabled());
		assertFalse(button("Stop").isEnabled());
		assertTrue(button("Open file").isEnabled());
		assertTrue(button("Open URL").isEnabled());
	}

	private static <T extends Window> T shown(Class<T> type) {
		for (Window w:Window.getWindows())
			if (type.isInstance(w)&&w.isShowing())
				return type.cast(w);
		return null;
	}

	private static <T extends Window> T showing(Class<T> type) throws InterruptedException {
		await(type.getSimpleName(),() -> shown(type)!=null);
		return shown(type);
	}

	/**
	 * Picks a file in the showing file dialog, or cancels it with null, on the event thread as a
	 * user does: a hide from another thread before the dialog's modal loop starts is lost.
	 */
	private static void choose(String directory,String file) throws Exception {
		final FileDialog dialog=showing(FileDialog.class);
		EventQueue.invokeAndWait(() -> {
			dialog.setDirectory(directory);
			dialog.setFile(file);
			dialog.setVisible(false);
		});
	}

	@Test
	public void windowPlaysTheNamedFileToItsEnd() throws Exception {
		EventQueue.invokeAndWait(() -> AudioPlayer.main(new String[] {clip.getPath()}));
		frame=shown(PlayerFrame.class);
		assertTrue(find(frame,Label.class,clip.getPath())!=null);
		await("playing",() -> button("Pause")!=null&&button("Pause").isEnabled());
		await("counter",() -> find(frame,Label.class,"0:00:01")!=null);
		assertStopped();
	}

	@Test
	public void openFileThenStop() throws Exception {
		frame=new PlayerFrame();
		frame.setVisible(true);
		click("Open file");
		choose(null,null);
		Thread.sleep(500);
		assertStopped();
		click("Open file");
		choose(clip.getParent()+File.separator,clip.getName());
		await("name",() -> find(frame,Label.class,clip.getName())!=null);
		await("playing",() -> button("Pause")!=null);
		assertFalse(button("Open file").isEnabled());
		click("Stop");
		assertStopped();
	}

	@Test
	public void openUrlPauseAndPlay() throws Exception {
		frame=new PlayerFrame();
		frame.setVisible(true);
		final String url=clip.toURI().toString();
		// Escape, Cancel and closing the dialog open nothing.
		for (int i=0;i<3;i++) {
			click("Open URL");
			final InputDialog dialog=showing(InputDialog.class);
			final TextField field=find(dialog,TextField.class,null);
			field.setText(url);
			// A key goes to the component that has the focus.
			await("focused",field::isFocusOwner);
			post(i==0?new KeyEvent(field,KeyEvent.KEY_PRESSED,0,0,KeyEvent.VK_ESCAPE,(char)27):
				i==1?new ActionEvent(find(dialog,Button.class,"Cancel"),ActionEvent.ACTION_PERFORMED,""):
				new WindowEvent(dialog,WindowEvent.WINDOW_CLOSING));
			await("closed",() -> !dialog.isShowing());
			Thread.sleep(300);
			assertStopped();
		}
		// Enter in the text field opens the URL.
		click("Open URL");
		final InputDialog dialog=showing(InputDialog.class);
		final TextField field=find(dialog,TextField.class,null);
		field.setText(url);
		post(new ActionEvent(field,ActionEvent.ACTION_PERFORMED,url));
		await("name",() -> find(frame,Label.class,url)!=null);
		await("playing",() -> button("Pause")!=null);
		click("Pause");
		await("paused",() -> button("Play")!=null&&button("Play").isEnabled());
		// A write under way when Pause is pressed still ends, and the counter may show it.
		Thread.sleep(300);
		final String time=find(frame,Label.class,"0:00:00")!=null?"0:00:00":"0:00:01";
		Thread.sleep(1500);
		assertTrue(find(frame,Label.class,time)!=null);
		assertTrue(find(frame,Label.class,url)!=null);
		click("Play");
		await("playing again",() -> button("Pause")!=null);
		assertStopped();
	}

	/**
	 * Stop pressed while the stream's first frame is still on its way keeps the window busy until
	 * the player thread, once the frame arrives, ends without playing.
	 */
	@Test
	public void stopBeforeTheFirstFrame() throws Exception {
		final CountDownLatch stopped=new CountDownLatch(1);
		final HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
		server.createContext("/tone.mp3",exchange -> {
			exchange.sendResponseHeaders(200,0);
			exchange.getResponseBody().flush();
			try {
				stopped.await();
			}catch (InterruptedException ex) {
			}
			exchange.getResponseBody().write(Files.readAllBytes(clip.toPath()));
			exchange.close();
		});
		server.start();
		try {
			frame=new PlayerFrame();
			frame.setVisible(true);
			final String url="http://127.0.0.1:"+server.getAddress().getPort()+"/tone.mp3";
			EventQueue.invokeAndWait(() -> frame.openURL(url));
			click("Stop");
			EventQueue.invokeAndWait(() -> {});
			assertFalse(button("Open URL").isEnabled());
			stopped.countDown();
			assertStopped();
		}finally {
			stopped.countDown();
			server.stop(0);
		}
	}
}
