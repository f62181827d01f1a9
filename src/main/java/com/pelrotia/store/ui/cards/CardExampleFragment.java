package com.pelrotia.store.ui.cards;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SectionRow;

import com.google.gson.Gson;
import com.pelrotia.store.R;
import com.pelrotia.store.app.AppClient;
import com.pelrotia.store.app.AppInterface;
import com.pelrotia.store.appupdatechecker.UpdateChecker;
import com.pelrotia.store.models.Apps;
import com.pelrotia.store.models.CardRow;
import com.pelrotia.store.models.Category;
import com.pelrotia.store.models.DetailedCard2;
import com.pelrotia.store.models.DeviceApp;
import com.pelrotia.store.presenters.CardPresenterSelector;
import com.pelrotia.store.presenters.ShadowRowPresenterSelector;
import com.pelrotia.store.ui.wizard.WizardExampleActivity;
import com.pelrotia.store.utils.CardListRow;
import com.pelrotia.store.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Builds the browse rows by comparing the server app list with the installed packages. Each step
 * appends rows to array, so the order of the calls sets the order of the rows on screen.
 */
public class CardExampleFragment extends BrowseFragment {
    JSONArray array;
    AppInterface appInterface;
    String resultJson = "";
    private ArrayObjectAdapter mRowsAdapter;

    ProgressDialog progressDialog;

    List<Apps> apps;
    List<Category> categories;
    List<Apps> installedApps;
    List<Apps> updateApps;
    List<Apps> newApps;
    List<Apps> recommendedApps;
    List<Apps> categoryApps;
    ArrayList<DeviceApp> deviceApps;

    List<String> deviceVersionNames = new ArrayList<String>();
    List<String> serverVersionNames = new ArrayList<String>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        array = new JSONArray();
        progressDialog = new ProgressDialog(getActivity());

        // Without a network, confirming the dialog finishes the host activity.
        if(isNetworkConnected()) {
            startActivity();
        } else {
            progressDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getString(R.string.check_internet_connection));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    getActivity().finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The loading dialog shown here is dismissed in getCategoriesApps, or in onFailure when the app
     * list can't be had.
     */
    public void startActivity() {
        UpdateChecker updateChecker = new UpdateChecker(getActivity());
        updateChecker.updateApp("https://updates.example");

        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
        // Gets package names and versions of installed apps
        getDeviceApps();
        // Gets apps from server
        getAPPs();
    }

    private void setupUi() {
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {

                Apps app = (Apps) item;

                Bundle extras = new Bundle();
                Intent intent = new Intent(getActivity().getBaseContext(), WizardExampleActivity.class);

                String gameDetailedData = getDetailedJson(app);

                Gson gson = new Gson();
                DetailedCard2 detailedCard2 = gson.fromJson(gameDetailedData, DetailedCard2.class);

                extras.putSerializable("json", detailedCard2);
                intent.putExtras(extras);

                startActivity(intent);
            }
        });
        prepareEntranceTransition();
    }

    private void setupRowAdapter() {
        mRowsAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());
        setAdapter(mRowsAdapter);
        // Rows are built 500 ms after the adapter is attached. startEntranceTransition must follow
        // the prepareEntranceTransition call made in setupUi.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                createRows();
                startEntranceTransition();

            }
        }, 500);
    }

    /**
     *
     * Create rows from resultJson json data and add them to
     * rows adapter.
     *
     */
    private void createRows() {
        resultJson = array.toString();

        Gson gson = new Gson();
        CardRow[] rows = gson.fromJson(resultJson, CardRow[].class);

        // A row of type 1 becomes a section header and type 2 a divider. Any other type becomes a
        // card list row.
        for(CardRow row : rows) {
            mRowsAdapter.add(createCardRow(row));
        }
    }

    private Row createCardRow(CardRow row) {
        switch (row.getType()) {
            // Section header
            case 1:
                return new SectionRow(new HeaderItem(row.getTitle()));
            // Divider
            case 2:
                return new DividerRow();
            default:
                CardPresenterSelector cardPresenter =
                        new CardPresenterSelector(getActivity());
                ArrayObjectAdapter cardRowAdapter =
                        new ArrayObjectAdapter(cardPresenter);
                for (Apps card : row.getCards()) {
                    cardRowAdapter.add(card);
                }

                return new CardListRow(
                        new HeaderItem(row.getTitle()),
                        cardRowAdapter, row);
        }
    }

    /**
     * Gets the installed apps from the device
     * @post package name, version code and version name
     *       of packages stored in deviceApps
     */
    public void getDeviceApps() {
        final PackageManager pm = getActivity().getPackageManager();

        //get a list of installed apps.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        deviceApps = new ArrayList<>();
        // versionCode is stored as a string here and parsed back to an int in getUpdateApps.
        for (int i=0; i<packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            DeviceApp deviceApp = new DeviceApp(
                packageInfo.packageName,
                String.valueOf(packageInfo.versionCode),
                packageInfo.versionName
            );
            Log.e("DEVICE", packageInfo.packageName);
            Log.e("DEVICE", String.valueOf(packageInfo.versionName));
            deviceApps.add(deviceApp);
        }
    }

    /**
     * Get list of apps from server
     * @pre True
     * @post apps array is ready
     */
    public void getAPPs() {

        appInterface = AppClient.getClient().create(AppInterface.class);
        Call<List<Apps>> appsCall = appInterface.getApps(Utils.getType(getContext()));

        appsCall.enqueue(new Callback<List<Apps>>() {
            @Override
            public void onResponse(Call<List<Apps>> call, Response<List<Apps>> response) {
                // A reply that comes after the user has left the screen is dropped.
                if (!isAdded()) {
                    return;
                }
                apps = response.body();
                // An error status has no body.
                if (apps == null) {
                    onFailure(call, null);
                    return;
                }
                // Sorting uses the ordering defined by Apps. Category and new-app order follow
                // from it.
                Collections.sort(apps);

                // Starts the chain: getCategories, getInstalledApps, getUpdateApps,
                // getNewApps, getRecommendedApps, getCategoriesApps
                getCategories();

            }
            @Override
            public void onFailure(Call<List<Apps>> call, Throwable t) {
                if (isAdded()) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Compare apps to get the categories
     * and create Category array
     * @pre apps is ready
     * @post categories array is ready
     */
    public void getCategories() {
        // Keeps distinct category names in order of first appearance. Example: apps in categories
        // A, B, A, C give A, B, C.
        categories = new ArrayList<>();
        boolean flag;
        for (int i=0; i<apps.size(); i++) {
            flag=false;
            for (int j = 0; j < categories.size(); j++) {
                if(categories.get(j).getName().equals(apps.get(i).getCategory())) {
                    flag=true;
                    break;
                }
            }
            if(!flag) {
                Category category = new Category(apps.get(i).getCategory());
                categories.add(category);
            }
        }
        getInstalledApps();
    }

    /**
     * Get server apps that are installed on the device
     * @pre apps && deviceApps is ready
     * @post installedApps are set
     */
    public void getInstalledApps() {
        installedApps = new ArrayList<>();
        boolean flag;
        for (int i=0; i<apps.size(); i++) {
            flag=false;
            for (int j=0; j<deviceApps.size(); j++) {
                if(deviceApps.get(j).getPackageName().equals(apps.get(i).getPackageName())) {
                    flag = true;
                    // deviceVersionNames and serverVersionNames grow in step, one pair per matched
                    // app, in the same order as installedApps. jsonApps and getDetailedJson depend
                    // on that parallel indexing.
                    deviceVersionNames.add(deviceApps.get(j).getVersionName());
                    serverVersionNames.add(apps.get(i).getVersion());
                    break;
                }
            }
            if(flag) {
                installedApps.add(apps.get(i));
            }
        }
        // The installed row, and with it the "apps" section header written by jsonApps, appears
        // only when at least one server app is installed.
        if(installedApps.size() != 0) {
            jsonApps(getString(R.string.installed), installedApps);
        }
        getUpdateApps();
    }

    /**
     * Get the apps that has updates.
     * @pre installedApps && deviceApps is ready
     * @post updateApps are set
     */
    public void getUpdateApps() {
        updateApps = new ArrayList<>();
        boolean flag;
        for (int i=0; i<installedApps.size(); i++) {
            flag=false;
            int j=0;
            while (j < deviceApps.size()) {
                try {
                    // Both codes are parsed for every device entry, before the package check.
                    // Device codes come from String.valueOf(int) and always parse. So a
                    // non-numeric server version_code ends the scan at the first entry, and that
                    // app gets no update row.
                    int onlineCode = Integer.parseInt(installedApps.get(i).getVersion_code());
                    int deviceCode = Integer.parseInt(deviceApps.get(j).getVersionCode());
                    if(installedApps.get(i).getPackageName()
                            .equals(deviceApps.get(j).getPackageName())) {
                        // Example: device code 5 with server code 7 means an update is listed.
                        // Equal or higher device codes are not listed.
                        if(deviceCode < onlineCode) {
                            flag=true;
                            Log.e("1",deviceApps.get(j).getVersionName());
                            Log.e("2",installedApps.get(i).getVersion());
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e("HATA", "VERSİON CODE HATASI");
                    break;
                }
                j++;
            }
            if(flag) {
                updateApps.add(installedApps.get(i));
            }
        }
        if(updateApps.size() != 0) {
            jsonApps(getString(R.string.update), updateApps);
        }
        getNewApps();
    }

    /**
     * Get the apps that are uploaded last 30 days ago
     * @pre apps is ready
     * @post newApps are set
     */
    public void getNewApps() {
        newApps = new ArrayList<>();

        try {
            // Get current date
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting and reparsing drops milliseconds, so "now" has the same one-second
            // precision as the server times.
            Date date = sdf.parse(sdf.format(new Date()));

            for (int i=0; i<apps.size(); i++) {
                String timeString = apps.get(i).getCreation_time();
                String updateString = apps.get(i).getUpdate_time();
                Date appTime;

                // Get games creation or update time
                if(timeString != null) {
                    // update_time takes priority over creation_time. An app without creation_time
                    // is skipped even if it has an update_time.
                    if(updateString == null) {
                        appTime = sdf.parse(timeString);
                    } else {
                        appTime = sdf.parse(updateString);
                    }
                    long difference = date.getTime() - appTime.getTime();
                    // Integer division truncates. Example: 29.9 days gives 29 and is kept, while
                    // exactly 30 days is dropped. Times in the future give negative days and are
                    // kept.
                    long days = difference / (1000 * 60 * 60 * 24);
                    // Placed last 30 days to newApps
                    if(days < 30 && !isInstalled(apps.get(i))) {
                        newApps.add(apps.get(i));
                    }
                }
            }
            // Reverses the sorted order. When a date fails to parse, the loop stops, and the apps
            // already collected stay unreversed.
            Collections.reverse(newApps);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(newApps.size() != 0) {
            jsonApps(getString(R.string.new_apps), newApps);
        }
        getRecommendedApps();
    }

    /**
     * Get the recommended apps
     * @pre apps is ready
     * @post recommendedApps are set
     */
    public void getRecommendedApps() {
        recommendedApps = new ArrayList<>();
        for (int i=0; i<apps.size(); i++) {
            if(apps.get(i).getRecommended() != null && !isInstalled(apps.get(i))) {
                // Only the exact string "1" counts as recommended. Installed apps are left out.
                if(apps.get(i).getRecommended().equals("1")) {
                    recommendedApps.add(apps.get(i));
                }
            }
        }
        if(recommendedApps.size() != 0) {
            jsonApps(getString(R.string.recommended), recommendedApps);
        }
        getCategoriesApps();
    }

    /**
     * Get the apps of the categories
     * @pre apps is ready
     * @post categoryApps are set
     */
    public void getCategoriesApps() {
        // The index is passed so the first category can write the "categories" header. That header
        // appears only when the first category has at least one non-installed app.
        for(int i=0; i<categories.size(); i++) {
            getCategoryValues(categories.get(i).getName(), i);
        }
        // Closes the loading dialog, whether or not a category row was written.
        progressDialog.dismiss();
        // UI and adapter are set up only after every row has been appended to array.
        setupUi();
        setupRowAdapter();
    }

    /**
     * Get the values of the categories
     * @pre apps is ready
     * @post categories are set
     * @param categoryName
     */
    public void getCategoryValues(String categoryName, int index) {
        // Rebuilt per category. jsonCategories reads its size, so it must hold the list for the
        // category being written.
        categoryApps = new ArrayList<>();

        for (int j=0; j<apps.size(); j++) {
            if(apps.get(j).getCategory().equals(categoryName) && !isInstalled(apps.get(j)) ) {
                categoryApps.add(apps.get(j));
            }
        }
        if(categoryApps.size() != 0) {
            jsonCategories(categoryName, index, categoryApps);
        }
    }

    /**
     * Convert installedApps, updateApps, newApp and
     * recommendedApps to jsonArray
     * @pre apps are ready
     * @post array is ready
     * @param name
     * @param current
     */
    public void jsonApps(String name, List<Apps> current) {
        try {
            // The "apps" section header is written just before the installed row, since that row
            // is the first jsonApps call.
            if(name.equals(getString(R.string.installed))) {
                JSONObject mainDivider = new JSONObject();
                mainDivider.put("type", 1);
                mainDivider.put("title", getString(R.string.apps));
                array.put(mainDivider);
            }
            JSONObject mainObject = new JSONObject();
            mainObject.put("title", name);
            JSONArray innerArray = new JSONArray();
            for (int i=0; i<current.size(); i++) {
                JSONObject innerObject = new JSONObject();
                innerObject.put("type", "GAME");
                innerObject.put("id", current.get(i).getId());
                if(name.equals(getString(R.string.installed))) {
                    // Installed cards show the device's version name, taken by position from
                    // deviceVersionNames. This is only correct while current is installedApps, in
                    // getInstalledApps order.
                    innerObject.put("version", deviceVersionNames.get(i));
                } else {
                    innerObject.put("version", current.get(i).getVersion());
                }
                innerObject.put("version_code", current.get(i).getVersion_code());
                innerObject.put("title", current.get(i).getTitle());
                innerObject.put("package", current.get(i).getPackageName());
                innerObject.put("category", current.get(i).getCategory());
                innerObject.put("apk", current.get(i).getApk());
                innerObject.put("icon", current.get(i).getIcon());
                innerObject.put("sort", current.get(i).getSort());
                innerObject.put("status", current.get(i).getStatus());
                innerObject.put("recommended", current.get(i).getRecommended());
                innerObject.put("creation_time", current.get(i).getCreation_time());
                innerObject.put("update_time", current.get(i).getUpdate_time());
                // The row name travels with each card. getDetailedJson uses it to recognize cards
                // from the installed row.
                innerObject.put("localDescription", name);

                innerArray.put(innerObject);
            }
            mainObject.put("cards", innerArray);
            array.put(mainObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Convert categories to jsonArray
     * @pre categoryApps is ready
     * @post array is ready
     * @param name
     * @param pos
     * @param current
     */
    public void jsonCategories(String name, int pos, List<Apps> current) {
        try {
            if(pos == 0) {
                JSONObject mainDivider = new JSONObject();
                mainDivider.put("type", 1);
                mainDivider.put("title", getString(R.string.categories));
                array.put(mainDivider);
            }

            JSONObject mainObject = new JSONObject();
            mainObject.put("title", name);
            JSONArray innerArray = new JSONArray();
            for (int i=0; i<categoryApps.size(); i++) {
                JSONObject innerObject = new JSONObject();
                innerObject.put("type", "GAME");
                innerObject.put("id", current.get(i).getId());
                innerObject.put("version", current.get(i).getVersion());
                innerObject.put("title", current.get(i).getTitle());
                innerObject.put("package", current.get(i).getPackageName());
                innerObject.put("version_code", current.get(i).getVersion_code());
                innerObject.put("category", current.get(i).getCategory());
                innerObject.put("apk", current.get(i).getApk());
                innerObject.put("icon", current.get(i).getIcon());
                innerObject.put("sort", current.get(i).getSort());
                innerObject.put("status", current.get(i).getStatus());
                innerObject.put("recommended", current.get(i).getRecommended());
                innerObject.put("creation_time", current.get(i).getCreation_time());
                innerObject.put("update_time", current.get(i).getUpdate_time());
                innerObject.put("localDescription", name);

                innerArray.put(innerObject);
            }
            mainObject.put("cards", innerArray);
            array.put(mainObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get detailed data of the clicked app
     * @param app
     * @return String
     */
    public String getDetailedJson(Apps app) {
        try {
            JSONObject innerObject = new JSONObject();
            innerObject.put("id", app.getId());

            // Installed cards carry the device version name, so it is mapped back to the server
            // version through the parallel lists. Example: deviceVersionNames ["1.0"] and
            // serverVersionNames ["1.2"] give version "1.2". The lists are matched by the card's
            // package through installedApps, which they follow in step, since installed apps may
            // share a version name.
            if(app.getmLocalDescription().equals(getString(R.string.installed))) {
                for (int i=0; i < deviceVersionNames.size(); i++) {
                    if(installedApps.get(i).getPackageName().equals(app.getPackageName())) {
                        innerObject.put("version", serverVersionNames.get(i));
                    }
                }
            } else {
                innerObject.put("version", app.getVersion());
            }

            innerObject.put("title", app.getTitle());
            innerObject.put("package", app.getPackageName());
            innerObject.put("version_code", app.getVersion_code());
            innerObject.put("category", app.getCategory());
            innerObject.put("apk", app.getApk());
            innerObject.put("icon", app.getIcon());
            innerObject.put("sort", app.getSort());
            innerObject.put("status", app.getStatus());
            innerObject.put("recommended", app.getRecommended());
            innerObject.put("creation_time", app.getCreation_time());
            innerObject.put("update_time", app.getUpdate_time());
            innerObject.put("localImageResourceId", "game_crazy_one");
            return innerObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON throws.
        return "";
    }


    /**
     * Check if there is internet connection
     * @return boolean
     */
    private boolean isNetworkConnected() {
        // Depends on CardExampleActivity.onCreate having set sharedObject.mContext.
        ConnectivityManager cm = (ConnectivityManager) CardExampleActivity.sharedObject.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        //noinspection ConstantConditions
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Check if the app installed
     * @param app
     * @return boolean
     */
    public boolean isInstalled(Apps app) {
        boolean flag = false;
        // Matches by package name only. It requires installedApps, so it is valid only after
        // getInstalledApps has run.
        for (int i = 0; i < installedApps.size(); i++) {
            if(installedApps.get(i).getPackageName().equals(app.getPackageName())) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
