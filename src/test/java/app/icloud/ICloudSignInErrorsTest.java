package app.icloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.lifecycle.SavedStateHandle;

import app.icloud.viewmodel.ICloudLoginViewModel;
import app.icloud.viewmodel.ICloudViewModel;

import com.meizu.datamigration.data.icloud.ICloudService;
import com.meizu.datamigration.icloud4j.ICloudServiceOkhttp;

import icloud.ICloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The refusals the sign-in and load code checks: wrong password, wrong code, an unverified session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ICloudSignInErrorsTest {
    private ICloudServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ICloudServer();
        System.setProperty(ICloudServiceOkhttp.SETUP_URL_PROPERTY, server.url());
        System.setProperty(ICloudServiceOkhttp.AUTH_URL_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String other(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    @Test
    public void wrongPasswordIsRefused() {
        server.addAccount(new ICloudServer.Account("bob@example.com", "pw", 1));
        ICloudLoginViewModel vm = new ICloudLoginViewModel(app, new SavedStateHandle());
        assertEquals(-1, vm.login("bob@example.com", "not-pw"));
        assertEquals(-1, vm.login("eve@example.com", "pw"));
        assertEquals(-1, vm.login("bob@example.com", ""));
        assertEquals(1, vm.login("bob@example.com", "pw"));
        // Two-step (SMS) accounts offer no switch to a device code.
        assertTrue(vm.hasAuthMethodChoice());
    }

    @Test
    public void wrongCodeIsRefusedOnBothPaths() {
        ICloudServer.Account sms = new ICloudServer.Account("sms@example.com", "pw", 1);
        server.addAccount(sms);
        ICloudLoginViewModel vm = new ICloudLoginViewModel(app, new SavedStateHandle());
        vm.setSmsVerify(vm.login(sms.appleId, "pw") <= 1);
        vm.sendCodeToDevice();
        assertNotNull(sms.lastCode);
        assertFalse(vm.verifyCode(other(sms.lastCode)));
        assertTrue(vm.verifyCode(sms.lastCode));

        ICloudServer.Account device = new ICloudServer.Account("dev@example.com", "pw", 2);
        server.addAccount(device);
        vm.setSmsVerify(vm.login(device.appleId, "pw") <= 1);
        vm.sendCodeToDevice();
        assertFalse(vm.verifyCode(other(device.lastCode)));
        assertTrue(vm.verifyCode(device.lastCode));
    }

    @Test
    public void listsFailToLoadUntilTheCodeIsVerified() throws Exception {
        ICloudServer.Account account = new ICloudServer.Account("ann@example.com", "pw", 2);
        account.contacts.add(new ICloudServer.Contact("Ann", "Lee", "123", "HOME"));
        server.addAccount(account);
        ICloudService service = Robolectric.buildService(ICloudService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ICloudService.class), service.onBind(new Intent(app, ICloudService.class)));

        ICloudLoginViewModel login = new ICloudLoginViewModel(app, new SavedStateHandle());
        login.setSmsVerify(login.login(account.appleId, "pw") <= 1);
        // Signed in, code not entered: the contacts and photo services refuse the session.
        ICloudViewModel vm = new ICloudViewModel(app, new SavedStateHandle());
        ICloudImportJobTest.await(() -> service.getAction(0).getState() == -1 && service.getAction(1).getState() == -1);

        login.sendCodeToDevice();
        assertTrue(login.verifyCode(account.lastCode));
        // The load screen's retry button.
        vm.retryLoadingInfo();
        ICloudImportJobTest.await(() -> service.getAction(0).getState() == 2 && service.getAction(1).getState() == 2);
        assertEquals(1, service.getAction(0).getCount());
    }
}
