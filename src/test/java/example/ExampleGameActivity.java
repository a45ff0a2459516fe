/*
 * Activity that uses the SDK as a game would. It calls init2 and login2, then chains the rest
 * through callbacks: the login answer starts pay and the pay answer starts exit, so the order
 * depends on answers arriving, not on sequential calls. onCreate also shows the small window and
 * buoy, writes an HTML notice to app storage and opens a NoticeDialog on that file. Each answer is
 * printed to standard output.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.gameservice.sdk.control.SmallWindowManager;
import com.huawei.gameservice.sdk.view.dialog.NoticeDialog;
import com.huawei.gameservice.sdk.view.dialog.NoticeDialogCallback;
import com.meizu.gamesdk.model.callback.MzExitListener;
import com.meizu.gamesdk.model.callback.MzLoginListener;
import com.meizu.gamesdk.model.callback.MzPayListener;
import com.meizu.gamesdk.online.platform.proxy.v2.flow.GameProxyController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A game's Activity, as it uses the SDK: init, login, then pay, then exit; the buoy; a notice.
 * It prints each answer it hears.
 */
public class ExampleGameActivity extends Activity {
    /**
     * Package-private so that ExampleRun can look up the dialog's views after setup.
     */
    NoticeDialog notice;
    private final GameProxyController controller = new GameProxyController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.init2(this, "10001", "example-key");
        controller.login2(this, new MzLoginListener() {
            @Override
            public void onLoginResult(int code, Bundle accountInfo, String message) {
                System.out.println("login2: " + code + " " + message + " " + accountInfo);
                // Starting pay inside the login callback runs it whatever login code comes back,
                // including failures.
                pay();
            }
        });
        SmallWindowManager.getInstance().showSmallWindow(this);
        SmallWindowManager.getInstance().showBuoy(this);
        // The notice file must exist before the dialog is built, because the dialog takes its
        // path.
        File file = new File(getFilesDir(), "notice.html");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("<html><body>开服公告</body></html>");
        } catch (IOException e) {
            // onCreate cannot throw a checked IOException, so it is rethrown unchecked and fails
            // activity creation.
            throw new IllegalStateException(e);
        }
        notice = new NoticeDialog(this, new NoticeDialogCallback() {
            @Override
            public void onNoticeClosed() {
                System.out.println("notice: closed with OK");
            }
        }, android.R.style.Theme_Dialog, "公告", file.getPath());
        notice.show();
    }

    private void pay() {
        Bundle order = new Bundle();
        order.putString("cp_order_id", "order-1");
        order.putString("product_subject", "100 gems");
        // The price is passed as the string "6.00", not as a number.
        order.putString("total_price", "6.00");
        controller.payOnline2(this, order, new MzPayListener() {
            @Override
            public void onPayResult(int code, Bundle buyInfo, String message) {
                System.out.println("payOnline2: " + code + " " + message + " " + buyInfo);
                exit();
            }
        });
    }

    private void exit() {
        controller.exit(this, new MzExitListener() {
            @Override
            public void onExitResult(int code, String message) {
                System.out.println("exit: " + code + " " + message);
            }
        });
    }
}
