/*
 * Drives a Bluetooth device search screen on top of the HardSdk singleton. startSearch registers
 * this presenter for scan results and sdkCallback for connection events, then scans for 30
 * seconds, reporting each new address to the SearchView once. connectDevice stops the scan and
 * asks HardSdk to connect, and the outcome comes back through sdkCallback. The receiver is
 * registered in onStart and unregistered in onDestroy, and HardSdk is detached in onPause.
 */
package presenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.rennotec.hardsport.ProductList.HardSdk;
import com.rennotec.hardsport.ProductNeed.Jinterface.IHardScanCallback;
import com.rennotec.hardsport.ProductNeed.Jinterface.IHardSdkCallback;
import com.rennotec.hardsport.ProductNeed.entity.Device;
import com.rennotec.hardsport.device.SimpleDeviceCallback;
import com.rennotec.hardsport.reactive.ReactiveExecutor;
import com.rennotec.hardsport.ui.configpage.searchdevice.viewinterface.SearchView;
import com.rennotec.hardsport.utils.BluetoothUtil;
import com.rennotec.hardsport.utils.LogUtil;
import com.rennotec.hardsport.utils.Logy;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DeviceSearchPresenter extends BasePresenter implements IHardScanCallback {

  private static final String TAG = DeviceSearchPresenter.class.getSimpleName();

  private boolean connected;

  private Context context;
  private SearchView searchView;
  private Device selectedDevice;
  private Disposable timerDisposable;
  /**
   * Holds the devices seen in the current scan, keyed by Bluetooth address. It is cleared at each
   * restart, so the timeout count covers only that scan.
   */
  private Map<String, Device> foundDevices = new HashMap<>();


  String productKey = "";
  private IHardSdkCallback sdkCallback = new SimpleDeviceCallback() {

    @Override
    public void onCallbackResult(int cmdId, boolean requestSuccess, Object result) {

      if(cmdId == 20) {
        Logy.d("连接成功");
        searchView.onConnectSuccess();

      } else if(cmdId == 19) {

        Logy.d("连接断开");
          connected = false;
          searchView.onConnectFailed();

      } else if(cmdId == 21) {

        Logy.d("连接超时");
          searchView.onConnectFailed();
      }else if (cmdId==403){
          Logy.d("获取电量成功: %d", result);
      }
    }
  };


  // 蓝牙状态变化的广播接收者
  private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if(action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){

        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

        switch(state){
          case BluetoothAdapter.STATE_OFF:
            break;
          case BluetoothAdapter.STATE_TURNING_OFF:
            break;
          // Only a switch to on restarts the scan. A search started while Bluetooth was off
          // therefore begins once it is enabled, provided onStart has registered this receiver.
          case BluetoothAdapter.STATE_ON:

            restartScan();
            break;
          case BluetoothAdapter.STATE_TURNING_ON:

            Logy.i("STATE_TURNING_ON");
            break;
        }
      }
    }
  };


  public DeviceSearchPresenter(Context context) {
    this.context = context;
  }

  public void setSearchView(SearchView searchView) {
    this.searchView = searchView;
  }

  /**
   * setSearchView must be called first, because the view is used before the scan starts.
   */
  public void startSearch(String productKey) {

    HardSdk.getInstance().setHardScanCallback(this);
    HardSdk.getInstance().setHardSdkCallback(sdkCallback);
    this.productKey = productKey;


    searchView.onSearchStarted();

    // 检查蓝牙是否可用
    if (BluetoothUtil.isEnable()) {
      restartScan();

    }
  }

  private void restartScan() {
    Logy.d("开始搜索设备");

    foundDevices.clear();
    // Any live connection is dropped before a new scan begins.
    if (HardSdk.getInstance().isDevConnected()) {
      HardSdk.getInstance().disconnect();
    }

    HardSdk.getInstance().startScan();

    // Disposing the previous timer keeps a single timeout pending, so an earlier timer cannot end
    // the new scan early.
    if (timerDisposable != null && !timerDisposable.isDisposed()) {
      timerDisposable.dispose();
    }

    // 设置30秒定时器
    timerDisposable = Observable.timer(30, TimeUnit.SECONDS)
        .compose(ReactiveExecutor.applySchedulers())
        .subscribe((Long aLong) -> onScanTimeout(aLong));
    addDisposable(timerDisposable);
  }

  private void onScanTimeout(Long aLong) throws Exception {
    LogUtil.d(TAG,"倒计时30秒完成...");

    HardSdk.getInstance().stopScan();
    // A size of 0 reports that no device was found. Otherwise the view gets the count; for
    // example, three distinct addresses give onSearchFinished(3).
    if (foundDevices.size()==0){
      searchView.onNoDeviceFound();
    }else {
      searchView.onSearchFinished(foundDevices.size());
    }

  }


  @Override
  public void onStart() {
    super.onStart();

    // 注册广播接收者
    IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    context.registerReceiver(bluetoothStateReceiver, filter);
  }

  @Override
  public void onPause() {
    super.onPause();

    LogUtil.d(TAG," 执行pause 方法");

    // onPause时, 停止搜索
    HardSdk.getInstance().stopScan();
    // Both callbacks are detached here and reattached only by startSearch; onStart does not
    // restore them.
    HardSdk.getInstance().removeHardScanCallback(this);
    HardSdk.getInstance().removeHardSdkCallback(sdkCallback);

  }

  @Override
  public void onFindDevice(BluetoothDevice bluetoothDevice, int rssi, String productKey, byte[] scanRecord) {

    // productKey here is the value reported by the scan, not the field set in startSearch.
    Device device = new Device(productKey, bluetoothDevice.getName(), bluetoothDevice.getAddress());
    // The first sighting of an address wins. Later advertisements from it are ignored, whatever
    // their rssi.
    if(!foundDevices.containsKey(bluetoothDevice.getAddress())){
      foundDevices.put(bluetoothDevice.getAddress(), device);
      searchView.onDeviceFound(device);
    }
  }

  public void connectDevice(Device device) {

    if(timerDisposable != null) {
      removeDisposable(timerDisposable);
    }

    selectedDevice = device;
    // 进入连接设备状态

      searchView.onConnecting();

    HardSdk.getInstance().stopScan();

    Logy.d("开始连接设备，设备信息: %s", device.toString());
    //连接设备
    HardSdk.getInstance().connect(device.getFactoryName(), device.deviceName, device.deviceAddr);

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LogUtil.d(TAG,"destroy...");
    // 取消注册
    context.unregisterReceiver(bluetoothStateReceiver);

  }
}
