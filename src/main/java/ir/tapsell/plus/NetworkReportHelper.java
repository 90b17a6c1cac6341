/*
 * Groups several separate helpers in one class. Static builders assemble an event report (message
 * or crash) from device, app, OS, runtime and SDK details, sharing buildDeviceInfo,
 * buildStackTrace and buildAppInfo. executeRequest drives an HttpURLConnection: it sets headers,
 * then hands method and body to applyMethod, which calls writeRequestBody whenever there is a
 * body, and wraps the response. Other statics compute tab indicator rects and encode packets as
 * strings. The instance methods are layout-axis strategies that branch on kind.
 */
package ir.tapsell.plus;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.google.android.material.tabs.TabLayout;
import com.yarolegovich.discretescrollview.DiscreteScrollLayoutManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetworkReportHelper implements ScrollOrientation, RequestExecutor, RequestManagerTreeNode, OrientationFlags, OffsetProvider, InstanceFactory {
    public static NetworkReportHelper instance;
    /**
     * Chooses the branch in every instance switch: 1 takes the horizontal branch, and any other
     * value takes the vertical or default one. The report builders pass 26 and 27 when creating
     * runtime and tag objects.
     */
    public final int kind;

    public NetworkReportHelper(int kind) {
        this.kind = kind;
    }

    /**
     * Stores only kind; the two extra arguments are not kept.
     */
    public NetworkReportHelper(int kind, Object first, Object second) {
        this.kind = kind;
    }

    /**
     * Logs at warning level under the IabHelper tag, with an in-app billing prefix.
     */
    public static void logWarning(String str) {
        Log.w("IabHelper", "In-app billing warning: " + str);
    }

    /**
     * Maps request.methodType to an HTTP verb: 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 HEAD, 5 OPTIONS,
     * 6 TRACE, 7 PATCH. POST, PUT and PATCH write a body only when getBody is non-null, and -1
     * means POST with encoded params. Any other value throws IllegalStateException. Must run
     * before the response code is read, as executeRequest does.
     */
    public static void applyMethod(HttpURLConnection httpURLConnection, HttpRequest request) throws IOException {
        byte[] body;
        switch (request.methodType) {
            case -1:
                HashMap params = request.getParams();
                // With no params there is no body, so type -1 returns without setting a method and
                // the connection keeps the HttpURLConnection default, GET.
                if (params.size() > 0) {
                    body = HttpRequest.encodeParameters(params);
                } else {
                    body = null;
                }
                if (body == null) {
                    return;
                }
                httpURLConnection.setRequestMethod("POST");
                writeRequestBody(httpURLConnection, request, body);
                return;
            case 0:
                httpURLConnection.setRequestMethod("GET");
                return;
            case 1:
                httpURLConnection.setRequestMethod("POST");
                byte[] postBody = request.getBody();
                if (postBody == null) {
                    return;
                }
                writeRequestBody(httpURLConnection, request, postBody);
                return;
            case 2:
                httpURLConnection.setRequestMethod("PUT");
                byte[] putBody = request.getBody();
                if (putBody == null) {
                    return;
                }
                writeRequestBody(httpURLConnection, request, putBody);
                return;
            case 3:
                httpURLConnection.setRequestMethod("DELETE");
                return;
            case 4:
                httpURLConnection.setRequestMethod("HEAD");
                return;
            case 5:
                httpURLConnection.setRequestMethod("OPTIONS");
                return;
            case 6:
                httpURLConnection.setRequestMethod("TRACE");
                return;
            case 7:
                httpURLConnection.setRequestMethod("PATCH");
                byte[] patchBody = request.getBody();
                if (patchBody == null) {
                    return;
                }
                writeRequestBody(httpURLConnection, request, patchBody);
                return;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * Builds a report that carries only a message: a random UUID event id, the current local time
     * formatted with a numeric zone offset under a fixed English locale so the text does not
     * depend on the device language, the level's value, and device, app and SDK details read fresh
     * on each call.
     */
    public static SentryReport createMessage(Context context, String str, ReportLevel level) {
        Log.d("SentryReportBuilder", "createMessage");
        ReportBuilder reportBuilder = new ReportBuilder();
        reportBuilder.eventId = UUID.randomUUID().toString();
        reportBuilder.timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        reportBuilder.level = level.getValue();
        NetworkReportHelper networkReportHelper = new NetworkReportHelper(27);
        reportBuilder.tags = new ReportTags(networkReportHelper);
        reportBuilder.contexts = buildDeviceInfo(context);
        MessageBuilder messageBuilder = new MessageBuilder(3);
        messageBuilder.message = str;
        reportBuilder.message = new ReportMessage(messageBuilder);
        reportBuilder.sdk = buildAppInfo(context);
        return new SentryReport(reportBuilder);
    }

    /**
     * Builds a report with exactly one exception entry. When the throwable has a cause, the
     * entry's type and message, its frames (through buildStackTrace) and the top-level message all
     * come from that direct cause, not the wrapper. Only one level of cause is unwrapped.
     */
    public static SentryReport createCrashReport(Context context, Throwable throwable, ReportLevel level) {
        Log.d("SentryReportBuilder", "createCrashReport");
        ReportBuilder reportBuilder = new ReportBuilder();
        reportBuilder.eventId = UUID.randomUUID().toString();
        reportBuilder.timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        reportBuilder.level = level.getValue();
        NetworkReportHelper networkReportHelper = new NetworkReportHelper(27);
        reportBuilder.tags = new ReportTags(networkReportHelper);
        ArrayList exceptionValues = new ArrayList();
        ExceptionValue exceptionValue;
        if (throwable.getCause() == null) {
            ExceptionValueBuilder valueBuilder = new ExceptionValueBuilder(4);
            valueBuilder.type = throwable.getClass().getCanonicalName();
            valueBuilder.value = throwable.getMessage();
            valueBuilder.stacktrace = buildStackTrace(throwable);
            exceptionValue = new ExceptionValue(valueBuilder);
        } else {
            ExceptionValueBuilder causeBuilder = new ExceptionValueBuilder(4);
            causeBuilder.type = throwable.getCause().getClass().getCanonicalName();
            causeBuilder.value = throwable.getCause().getMessage();
            causeBuilder.stacktrace = buildStackTrace(throwable);
            exceptionValue = new ExceptionValue(causeBuilder);
        }
        exceptionValues.add(exceptionValue);
        ExceptionListBuilder listBuilder = new ExceptionListBuilder(5);
        listBuilder.values = exceptionValues;
        reportBuilder.exception = new ExceptionList(listBuilder);
        reportBuilder.contexts = buildDeviceInfo(context);
        MessageBuilder messageBuilder = new MessageBuilder(3);
        // Switching to the cause here keeps the message field consistent with the exception entry
        // built above.
        if (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        messageBuilder.message = throwable.getMessage();
        reportBuilder.message = new ReportMessage(messageBuilder);
        reportBuilder.sdk = buildAppInfo(context);
        return new SentryReport(reportBuilder);
    }

    /**
     * Enables output and adds a form-encoded UTF-8 Content-Type only when none was set, so a
     * header the caller set earlier in executeRequest takes precedence. The stream is closed after
     * the write; if write throws, the exception propagates before close.
     */
    public static void writeRequestBody(HttpURLConnection httpURLConnection, HttpRequest request, byte[] body) throws IOException {
        httpURLConnection.setDoOutput(true);
        if (!httpURLConnection.getRequestProperties().containsKey("Content-Type")) {
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        }
        DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
        dataOutputStream.write(body);
        dataOutputStream.close();
    }

    /**
     * Collects device, app, OS and runtime contexts into one object. The orientation, emulator and
     * memory probes swallow exceptions and leave empty or null values. The version-name lookup
     * stays empty when the package is not found.
     */
    public static DeviceContexts buildDeviceInfo(Context context) {
        String versionName = "";
        ContextsBuilder contextsBuilder = new ContextsBuilder(2, false);
        DeviceInfoBuilder deviceBuilder = new DeviceInfoBuilder();
        String model = deviceBuilder.name = Build.MODEL;
        // Starts true and is cleared only when the root check below matches nothing.
        boolean rooted = true;
        ActivityManager.MemoryInfo memoryInfo = null;
        String orientation = "";
        try {
            int i = context.getResources().getConfiguration().orientation;
            // Configuration orientation 1 is portrait and 2 is landscape; any other value gives
            // null, while an exception leaves the empty string.
            orientation = i != 1 ? i != 2 ? null : "landscape" : "portrait";
        } catch (Exception ignored) {
        }
        deviceBuilder.orientation = orientation;
        Boolean simulator = null;
        try {
            // Emulator detection from build properties
            String fingerprint = Build.FINGERPRINT;
            String buildModel;
            boolean isEmulator;
            // A single hit marks an emulator: a generic or unknown fingerprint, SDK or emulator
            // model names, a Genymotion manufacturer, brand and device both starting with generic,
            // or the google_sdk product.
            if (!fingerprint.startsWith("generic") && !fingerprint.startsWith("unknown") && !(buildModel = Build.MODEL).contains("google_sdk")
                    && !buildModel.contains("Emulator") && !buildModel.contains("Android SDK built for x86")
                    && !Build.MANUFACTURER.contains("Genymotion")
                    && (!Build.BRAND.startsWith("generic") || !Build.DEVICE.startsWith("generic"))
                    && !"google_sdk".equals(Build.PRODUCT)) {
                isEmulator = false;
            } else {
                isEmulator = true;
            }
            simulator = isEmulator;
        } catch (Exception ignored) {
        }
        deviceBuilder.simulator = simulator;
        deviceBuilder.modelId = Build.ID;
        deviceBuilder.manufacturer = Build.MANUFACTURER;
        // getActiveNetworkInfo returns null when no network is active, and that case is reported
        // as offline.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        deviceBuilder.online = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        deviceBuilder.model = model;
        deviceBuilder.brand = Build.BRAND;
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything; BatteryManager status 2 is charging and 5 is full, and both count as charging.
        int status = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED")).getIntExtra("status", -1);
        deviceBuilder.charging = status == 2 || status == 5;
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        // Turns level and scale into a percentage, multiplying in int before the float division;
        // for example, level 45 with scale 100 gives 4500 / 100 = 45.0.
        deviceBuilder.batteryLevel = (float) (batteryIntent.getIntExtra("level", -1) * 100) / batteryIntent.getIntExtra("scale", -1);
        deviceBuilder.screenDensity = context.getResources().getDisplayMetrics().density;
        deviceBuilder.screenDpi = context.getResources().getDisplayMetrics().densityDpi;
        deviceBuilder.timezone = Time.getCurrentTimezone();
        DeviceInfo deviceInfo = new DeviceInfo(deviceBuilder);
        // Memory figures are set on the already-built DeviceInfo, and only when getMemoryInfo
        // succeeded; otherwise free memory, total memory and the low-memory flag are not set.
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            memoryInfo = info;
        } catch (Exception ignored) {
        }
        if (memoryInfo != null) {
            deviceInfo.setFreeMemory(memoryInfo.availMem);
            deviceInfo.setMemorySize(memoryInfo.totalMem);
            deviceInfo.setLowMemory(memoryInfo.lowMemory);
        }
        contextsBuilder.device = deviceInfo;
        AppInfoBuilder appBuilder = new AppInfoBuilder();
        CharSequence nonLocalizedLabel = context.getApplicationInfo().nonLocalizedLabel;
        // nonLocalizedLabel is null unless the manifest label is a literal string, and null
        // becomes an empty name.
        appBuilder.name = nonLocalizedLabel != null ? nonLocalizedLabel.toString() : "";
        appBuilder.identifier = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flag 1 is PackageManager.GET_ACTIVITIES; only versionName is read from the result.
            versionName = packageManager.getPackageInfo(context.getPackageName(), 1).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        appBuilder.version = versionName;
        contextsBuilder.app = new AppInfo(appBuilder);
        OsInfoBuilder osBuilder = new OsInfoBuilder();
        osBuilder.build = Build.DISPLAY;
        osBuilder.name = "Android";
        osBuilder.version = Build.VERSION.RELEASE;
        String tags = Build.TAGS;
        // Root detection: a test-keys build or a known su binary
        rootCheck: {
            // A test-keys tag skips the file scan and leaves rooted true. Otherwise the first
            // existing path breaks out of the labelled block, which also leaves it true. Only a
            // scan that finds none of the paths reaches rooted = false.
            if (tags == null || !tags.contains("test-keys")) {
                String[] suPaths = {"/data/local/bin/su", "/data/local/su", "/data/local/xbin/su", "/sbin/su", "/su/bin",
                        "/su/bin/su", "/system/app/SuperSU", "/system/app/SuperSU.apk", "/system/app/Superuser",
                        "/system/app/Superuser.apk", "/system/bin/failsafe/su", "/system/bin/su", "/system/sd/xbin/su",
                        "/system/xbin/daemonsu", "/system/xbin/su"};
                // The bound 15 equals suPaths.length; an exception from File.exists is ignored and
                // the scan moves to the next path.
                for (int i = 0; i < 15; i++) {
                    String path = suPaths[i];
                    try {
                        if (new File(path).exists()) {
                            break rootCheck;
                        }
                    } catch (Exception ignored) {
                    }
                }
                rooted = false;
            }
        }
        osBuilder.rooted = rooted;
        osBuilder.kernelVersion = System.getProperty("os.version");
        contextsBuilder.os = new OsInfo(osBuilder);
        NetworkReportHelper networkReportHelper = new NetworkReportHelper(26);
        contextsBuilder.runtime = new RuntimeInfo(networkReportHelper);
        return new DeviceContexts(contextsBuilder);
    }

    /**
     * Reads frames from the direct cause when there is one (one level only), otherwise from the
     * throwable itself. It copies each frame's file, method, line, class and native flag in array
     * order, top of stack first, so negative line numbers for unknown or native frames pass
     * through as they are.
     */
    public static StackTrace buildStackTrace(Throwable throwable) {
        StackTraceElement[] stackTrace;
        if (throwable.getCause() != null) {
            stackTrace = throwable.getCause().getStackTrace();
        } else {
            stackTrace = throwable.getStackTrace();
        }
        ArrayList arrayList = new ArrayList();
        for (StackTraceElement stackTraceElement : stackTrace) {
            StackFrameBuilder frameBuilder = new StackFrameBuilder();
            frameBuilder.fileName = stackTraceElement.getFileName();
            frameBuilder.methodName = stackTraceElement.getMethodName();
            frameBuilder.lineNumber = stackTraceElement.getLineNumber();
            frameBuilder.className = stackTraceElement.getClassName();
            frameBuilder.isNative = stackTraceElement.isNativeMethod();
            arrayList.add(new StackFrame(frameBuilder));
        }
        StackTraceBuilder stackTraceBuilder = new StackTraceBuilder(6);
        stackTraceBuilder.frames = arrayList;
        return new StackTrace(stackTraceBuilder);
    }

    /**
     * A null view gives an empty rect. Unless tabLayout.E is set, a TabContentView gets a rect
     * centred on the view, sized to its content height and to its content width raised to at least
     * 24dp; any other view uses its full bounds. Example: left 100, right 300, content width 40 at
     * density 2 (minimum 48) gives centerX 200 and halfWidth 24, so left 176 and right 224.
     */
    public static RectF getIndicatorRect(TabLayout tabLayout, View view) {
        if (view == null) {
            return new RectF();
        }
        if (!tabLayout.E && (view instanceof TabContentView)) {
            TabContentView contentView = (TabContentView) view;
            int contentWidth = contentView.getContentWidth();
            int contentHeight = contentView.getContentHeight();
            int minWidth = (int) ViewTools.dpToPx(contentView.getContext(), 24);
            if (contentWidth < minWidth) {
                contentWidth = minWidth;
            }
            int centerX = (contentView.getLeft() + contentView.getRight()) / 2;
            int centerY = (contentView.getTop() + contentView.getBottom()) / 2;
            int halfWidth = contentWidth / 2;
            return new RectF(centerX - halfWidth, centerY - (contentHeight / 2), centerX + halfWidth, (contentHeight / 2) + centerY);
        }
        return new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * Moves only the drawable's left and right edges between the two tabs' indicator rects by
     * fraction f through AnimationHelper.lerp, keeping its current top and bottom; rect edges are
     * truncated to int first.
     */
    public void setIndicatorBounds(TabLayout tabLayout, View view, View view2, float f, Drawable drawable) {
        RectF indicatorRect = getIndicatorRect(tabLayout, view);
        RectF indicatorRect2 = getIndicatorRect(tabLayout, view2);
        drawable.setBounds(AnimationHelper.lerp(f, (int) indicatorRect.left, (int) indicatorRect2.left), drawable.getBounds().top, AnimationHelper.lerp(f, (int) indicatorRect.right, (int) indicatorRect2.right), drawable.getBounds().bottom);
    }

    /**
     * Expands a map of header name to value list into one HttpHeader per value, in map iteration
     * order. The null key, which HttpURLConnection uses for the status line, is skipped, and
     * map.size() is only the starting capacity.
     */
    public static ArrayList flattenMap(Map map) {
        ArrayList arrayList = new ArrayList(map.size());
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (entry.getKey() != null) {
                for (String value : (List<String>) entry.getValue()) {
                    arrayList.add(new HttpHeader((String) entry.getKey(), value));
                }
            }
        }
        return arrayList;
    }

    /**
     * If the package lookup fails, the same info is built without targetSdk, so the method returns
     * an SdkInfo on both paths.
     */
    public static SdkInfo buildAppInfo(Context context) {
        try {
            SdkInfoBuilder sdkInfoBuilder = new SdkInfoBuilder();
            sdkInfoBuilder.packageName = context.getPackageName();
            sdkInfoBuilder.targetSdk = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
            sdkInfoBuilder.brand = Build.BRAND;
            sdkInfoBuilder.platform = "android";
            sdkInfoBuilder.version = "2.3.2";
            return new SdkInfo(sdkInfoBuilder);
        } catch (PackageManager.NameNotFoundException ignored) {
            SdkInfoBuilder sdkInfoBuilder2 = new SdkInfoBuilder();
            sdkInfoBuilder2.packageName = context.getPackageName();
            sdkInfoBuilder2.brand = Build.BRAND;
            sdkInfoBuilder2.platform = "android";
            sdkInfoBuilder2.version = "2.3.2";
            return new SdkInfo(sdkInfoBuilder2);
        }
    }

    /**
     * Writes the type, then for types 5 and 6 the attachments value and '-', then a namespace
     * other than empty or "/" followed by ',', then the id when it is non-negative, then data's
     * string form. Example: type 2, namespace "/", id -1, data null gives "2"; with namespace
     * /chat and id 3 it gives "2/chat,3".
     */
    public static String encodeKey(ParserPacket packet) {
        StringBuilder sb = new StringBuilder("" + packet.type);
        int type = packet.type;
        if (5 == type || 6 == type) {
            sb.append(packet.attachments);
            sb.append("-");
        }
        String str = packet.namespace;
        if (str != null && str.length() != 0 && !"/".equals(packet.namespace)) {
            sb.append(packet.namespace);
            sb.append(",");
        }
        int id = packet.id;
        if (id >= 0) {
            sb.append(id);
        }
        Object obj = packet.data;
        if (obj != null) {
            sb.append(obj);
        }
        // The log text is built only when FINE is enabled, which avoids the string concatenation
        // otherwise.
        Logger logger = PacketParser.logger;
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("encoded " + packet + " as " + sb);
        }
        return sb.toString();
    }

    /**
     * Each call builds eight new converter instances, always in this order.
     */
    public static Converter[] createConverters() {
        return new Converter[]{new FirstConverter(), new SecondConverter(), new ThirdConverter(), new FourthConverter(), new FifthConverter(), new SixthConverter(), new SeventhConverter(), new EighthConverter()};
    }

    /**
     * Error-level counterpart of logWarning, under the same tag.
     */
    public static void logError(String str) {
        Log.e("IabHelper", "In-app billing error: " + str);
    }

    /**
     * Horizontal (kind 1) passes i through and vertical returns 0; clampToZero below does the
     * reverse.
     */
    @Override
    public int getStartOffset(int i) {
        switch (this.kind) {
            case 1:
                return i;
            default:
                return 0;
        }
    }

    @Override
    public boolean isVerticalOrientation() {
        switch (this.kind) {
            case 1:
                return false;
            default:
                return true;
        }
    }

    @Override
    public boolean isHorizontalOrientation() {
        switch (this.kind) {
            case 1:
                return true;
            default:
                return false;
        }
    }

    @Override
    public int clampToZero(int i) {
        switch (this.kind) {
            case 1:
                return 0;
            default:
                return i;
        }
    }

    /**
     * Returns the first argument for kind 1 and the second otherwise, so callers pass the
     * horizontal value first; chooseSecondary and chooseCrossAxis select in the same way.
     */
    @Override
    public int chooseMainAxis(int i, int i2) {
        switch (this.kind) {
            case 1:
                return i;
            default:
                return i2;
        }
    }

    /**
     * Visible when the span point±half-size overlaps (-extraSpace, size + extraSpace). Horizontal
     * uses x with halfWidth, vertical uses y with halfHeight. Example: x 500, halfWidth 100, size
     * 1080, extraSpace 0 gives 400 < 1080 and 600 > 0, so it is visible.
     */
    @Override
    public boolean isVisibleOnScreen(Point point, int halfWidth, int halfHeight, int size, int extraSpace) {
        switch (this.kind) {
            case 1:
                int x = point.x;
                return x - halfWidth < size + extraSpace && x + halfWidth > (-extraSpace);
            default:
                int y = point.y;
                return y - halfHeight < size + extraSpace && y + halfHeight > (-extraSpace);
        }
    }

    /**
     * Signed distance along the main axis from the point to the given coordinate: f for kind 1, f2
     * otherwise. It is positive when the coordinate lies right of or below the point.
     */
    @Override
    public float distanceToPoint(Point point, float f, float f2) {
        switch (this.kind) {
            case 1:
                return f - point.x;
            default:
                return f2 - point.y;
        }
    }

    /**
     * Shifts the point in place by whatever direction.applyTo returns for i, along x for kind 1
     * and along y otherwise.
     */
    @Override
    public void applyScrollOffset(ScrollDirection direction, int i, Point point) {
        switch (this.kind) {
            case 1:
                point.offset(direction.applyTo(i), 0);
                return;
            default:
                point.offset(0, direction.applyTo(i));
                return;
        }
    }

    /**
     * Writes into point2 the point moved back by i on the main axis, leaving the other axis and
     * the source point unchanged; for example, kind 1 with (500, 300) and i 200 gives (300, 300).
     */
    @Override
    public void offsetPointBack(Point point, int i, Point point2) {
        switch (this.kind) {
            case 1:
                point2.set(point.x - i, point.y);
                return;
            default:
                point2.set(point.x, point.y - i);
                return;
        }
    }

    /**
     * True when the first child's leading edge lies inside the area widened by the extra layout
     * space and items exist before it, or the last child's trailing edge falls short of size plus
     * extra space and items exist after it. Example: width 1080, extra 0, last child right edge
     * 900 at position 3 of 10 items gives true.
     */
    @Override
    public boolean needsExtraLayout(DiscreteScrollLayoutManager discreteScrollLayoutManager) {
        switch (this.kind) {
            case 1:
                View firstChild = discreteScrollLayoutManager.getFirstChild();
                View lastChild = discreteScrollLayoutManager.getLastChild();
                int start = -discreteScrollLayoutManager.getExtraLayoutSpace();
                int width = discreteScrollLayoutManager.getWidth();
                int end = discreteScrollLayoutManager.getExtraLayoutSpace() + width;
                boolean firstHasRoom = discreteScrollLayoutManager.getDecoratedLeft(firstChild) > start && discreteScrollLayoutManager.getPosition(firstChild) > 0;
                boolean lastHasRoom = discreteScrollLayoutManager.getDecoratedRight(lastChild) < end && discreteScrollLayoutManager.getPosition(lastChild) < discreteScrollLayoutManager.getItemCount() - 1;
                return firstHasRoom || lastHasRoom;
            default:
                View firstChild2 = discreteScrollLayoutManager.getFirstChild();
                View lastChild2 = discreteScrollLayoutManager.getLastChild();
                int start2 = -discreteScrollLayoutManager.getExtraLayoutSpace();
                int height = discreteScrollLayoutManager.getHeight();
                int end2 = discreteScrollLayoutManager.getExtraLayoutSpace() + height;
                boolean firstHasRoom2 = discreteScrollLayoutManager.getDecoratedTop(firstChild2) > start2 && discreteScrollLayoutManager.getPosition(firstChild2) > 0;
                boolean lastHasRoom2 = discreteScrollLayoutManager.getDecoratedBottom(lastChild2) < end2 && discreteScrollLayoutManager.getPosition(lastChild2) < discreteScrollLayoutManager.getItemCount() - 1;
                return firstHasRoom2 || lastHasRoom2;
        }
    }

    @Override
    public int chooseSecondary(int i, int i2) {
        switch (this.kind) {
            case 1:
                return i;
            default:
                return i2;
        }
    }

    @Override
    public int chooseCrossAxis(int i, int i2) {
        switch (this.kind) {
            case 1:
                return i;
            default:
                return i2;
        }
    }

    /**
     * Moves every attached child by i pixels along the main axis through the wrapped layout
     * manager.
     */
    @Override
    public void offsetChildren(int i, LayoutManagerProxy proxy) {
        switch (this.kind) {
            case 1:
                proxy.layoutManager.offsetChildrenHorizontal(i);
                return;
            default:
                proxy.layoutManager.offsetChildrenVertical(i);
                return;
        }
    }

    /**
     * Returns a new mutable list on each call, so results are never shared.
     */
    @Override
    public Object createEmptyList() {
        return new ArrayList<>();
    }

    /**
     * Copies the extra headers, opens the connection, sets the policy timeout, disables caching,
     * applies headers, then method and body, and reads the response code. Responses that may carry
     * a body return a stream wrapper that keeps the connection open. HEAD, 1xx, 204 and 304 return
     * no body and disconnect.
     */
    public HttpResult executeRequest(HttpRequest request, Map map) throws IOException {
        HashMap hashMap = new HashMap();
        hashMap.putAll(map);
        hashMap.putAll(Collections.emptyMap());
        URL url = new URL(request.url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // Uses the JVM-wide follow-redirects default for this connection.
        httpURLConnection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        // The same value is used for connect and read; in HttpURLConnection a timeout of 0 means
        // wait without limit.
        int timeoutMs = request.policy.timeoutMs;
        httpURLConnection.setConnectTimeout(timeoutMs);
        httpURLConnection.setReadTimeout(timeoutMs);
        boolean keepConnection = false;
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setDoInput(true);
        "https".equals(url.getProtocol());
        HttpResult result;
        try {
            // Headers are set before applyMethod, so writeRequestBody sees any Content-Type the
            // caller supplied.
            for (String str : (Set<String>) hashMap.keySet()) {
                httpURLConnection.setRequestProperty(str, (String) hashMap.get(str));
            }
            applyMethod(httpURLConnection, request);
            int responseCode = httpURLConnection.getResponseCode();
            // HttpURLConnection returns -1 when the response is not valid HTTP.
            if (responseCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            // Example: 200 on GET returns the body stream, while 204 on GET, a 101, or any code
            // for HEAD (type 4) returns an empty result with length -1.
            if (request.methodType != 4 && (100 > responseCode || responseCode >= 200) && responseCode != 204 && responseCode != 304) {
                // The connection stays open for the body stream
                keepConnection = true;
                return new HttpResult(responseCode, flattenMap(httpURLConnection.getHeaderFields()), httpURLConnection.getContentLength(), new ConnectionInputStream(httpURLConnection, 0));
            }
            result = new HttpResult(responseCode, flattenMap(httpURLConnection.getHeaderFields()), -1, null);
        } catch (Throwable e) {
            // Disconnects on failure unless the body stream has already taken over the connection,
            // then rethrows the original throwable unchanged.
            if (!keepConnection) {
                httpURLConnection.disconnect();
            }
            throw e;
        }
        // Reached only for bodiless results, which no longer need the connection.
        httpURLConnection.disconnect();
        return result;
    }
}
