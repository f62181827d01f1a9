/*
 * Fetches the app list over Retrofit, keeps the apps whose title contains the search query, writes
 * them into a "cards" JSON string and parses that with Gson into a CardRow whose cards fill a
 * four-column grid. onCreate enqueues the request, then sets up the grid and posts a one-second
 * delayed runnable that marks rows as due and fills them. Whichever of that runnable and the
 * network reply comes second actually adds the cards, because createRows does nothing while
 * resultJSON is still empty. Clicking a card turns that app into detail JSON, converts it to
 * DetailedCard2 and opens WizardExampleActivity with it under "json". The query comes from the
 * static field the host activity sets before this fragment is created.
 */
package com.pelrotia.store.ui.grid;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.google.gson.Gson;
import com.pelrotia.store.R;
import com.pelrotia.store.app.AppClient;
import com.pelrotia.store.app.AppInterface;
import com.pelrotia.store.models.Apps;
import com.pelrotia.store.models.CardRow;
import com.pelrotia.store.models.DetailedCard2;
import com.pelrotia.store.presenters.CardPresenterSelector;
import com.pelrotia.store.ui.wizard.WizardExampleActivity;
import com.pelrotia.store.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GridExampleFragment extends VerticalGridFragment {

    private static final int COLUMNS = 4;
    private static final int ZOOM_FACTOR = FocusHighlight.ZOOM_FACTOR_MEDIUM;
    private ArrayObjectAdapter mAdapter;
    List<Apps> resultApps;
    AppInterface appInterface;
    List<Apps> apps;
    JSONObject object;
    /**
     * Stays empty until jsonApps runs on a successful reply, so createRows can tell from it
     * whether any data has arrived yet.
     */
    String resultJSON = "";
    String searchQuery = "";
    /**
     * Set only by the delayed runnable; once true, the network callback knows the grid is already
     * waiting and must add the rows itself.
     */
    boolean rowsDue = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read straight from the activity's static field, so the title may be null when the intent
        // carried no query.
        setTitle(GridExampleActivity.sharedObject.searchQuery);
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {

                // Rebuilds the clicked app as detail JSON and converts it with Gson into the
                // DetailedCard2 that the wizard reads from the "json" extra.
                Apps apps = (Apps)item;
                Bundle b = new Bundle();
                Intent intent = new Intent(getActivity().getBaseContext(), WizardExampleActivity.class);
                String jsonObject = getDetailedJson(apps);
                b.putSerializable("json", new Gson().fromJson(jsonObject, DetailedCard2.class));
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        // Without a query every app matches.
        if (GridExampleActivity.sharedObject.searchQuery != null) {
            searchQuery = GridExampleActivity.sharedObject.searchQuery;
        }
        // Shared with jsonApps, which puts its "cards" array into this object.
        object = new JSONObject();
        // The request is only enqueued here; Retrofit on Android delivers the reply later on the
        // main thread, after setupRowAdapter below has created mAdapter, which createRows needs.
        getAPPs();
        setupRowAdapter();
    }

    private void setupRowAdapter() {
        VerticalGridPresenter presenter = new VerticalGridPresenter(ZOOM_FACTOR);
        presenter.setNumberOfColumns(COLUMNS);
        setGridPresenter(presenter);

        CardPresenterSelector cardPresenter =
                new CardPresenterSelector(getActivity());
        mAdapter = new ArrayObjectAdapter(cardPresenter);
        setAdapter(mAdapter);

        // Paired with startEntranceTransition in the delayed runnable, which plays the transition
        // once the rows are due.
        prepareEntranceTransition();

        // Emulates loading a set of data. A reply that comes later fills the rows itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rowsDue = true;
                createRows();
                startEntranceTransition();
            }
        }, 1000);
    }

    private void createRows() {

        // Gson returns null for an empty string, which is what resultJSON holds before jsonApps
        // has run.
        CardRow cardRow = new Gson().fromJson(resultJSON, CardRow.class);

        // Still empty while the reply hasn't come.
        if (cardRow != null) {
            // Inserts the parsed cards at the head of the adapter, which holds nothing before
            // this.
            mAdapter.addAll(0, cardRow.getCards());
        }
    }

    public void getAPPs() {
        appInterface = AppClient.getClient().create(AppInterface.class);
        // The device type from Utils selects which app list the server returns.
        String type = Utils.getType(getContext());

        appInterface
                .getApps(type)
                .enqueue(new Callback<List<Apps>>() {
                    @Override
                    public void onResponse(Call<List<Apps>> call, Response<List<Apps>> response) {
                        apps = response.body();
                        // An error status has no body.
                        if (apps == null) {
                            // Reuses the failure path so an error status shows the same toast;
                            // onFailure never reads the throwable, so passing null is harmless.
                            onFailure(call, null);
                            return;
                        }
                        getResultApps();
                        if (rowsDue) {
                            createRows();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Apps>> call, Throwable t) {
                        // The reply can arrive after the fragment has left its activity, when
                        // getActivity would be null and getString would throw.
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Case-insensitive substring filter: query "ra" keeps "Racing" and "Terra", and an empty query
     * keeps every app because any string contains "".
     */
    public void getResultApps()
    {
        resultApps = new ArrayList<>();
        for (int i=0; i< apps.size(); i++)
        {
            if (apps.get(i).getTitle().toLowerCase().contains(searchQuery.toLowerCase()))
            {
                resultApps.add(apps.get(i));
            }
        }
        jsonApps(resultApps);
    }

    /**
     * Every entry is given the fixed type "GAME"; if put throws, resultJSON keeps its earlier
     * value, empty on the first call.
     */
    public void jsonApps(List<Apps> apps)
    {
        JSONArray jsonArrayCard = new JSONArray();
        try {
            for (int i =0; i < apps.size(); i++) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "GAME");
                jsonObject.put("id", apps.get(i).getId());
                jsonObject.put("version", apps.get(i).getVersion());
                jsonObject.put("title", apps.get(i).getTitle());
                jsonObject.put("package", apps.get(i).getPackageName());
                jsonObject.put("version_code", apps.get(i).getVersion_code());
                jsonObject.put("category", apps.get(i).getCategory());
                jsonObject.put("apk", apps.get(i).getApk());
                jsonObject.put("icon", apps.get(i).getIcon());
                jsonObject.put("sort", apps.get(i).getSort());
                jsonObject.put("status", apps.get(i).getStatus());
                jsonObject.put("recommended", apps.get(i).getRecommended());
                jsonObject.put("creation_time", apps.get(i).getCreation_time());
                jsonObject.put("update_time", apps.get(i).getUpdate_time());

                jsonArrayCard.put(jsonObject);
            }
            object.put("cards", jsonArrayCard);
            resultJSON = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as jsonApps but without "type" and with a fixed localImageResourceId; on a
     * JSONException it returns "", which Gson turns into a null DetailedCard2.
     */
    public String getDetailedJson(Apps apps)
    {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("id", apps.getId());
            jsonObject.put("version", apps.getVersion());
            jsonObject.put("title", apps.getTitle());
            jsonObject.put("package", apps.getPackageName());
            jsonObject.put("version_code", apps.getVersion_code());
            jsonObject.put("category", apps.getCategory());
            jsonObject.put("apk", apps.getApk());
            jsonObject.put("icon", apps.getIcon());
            jsonObject.put("sort", apps.getSort());
            jsonObject.put("status", apps.getStatus());
            jsonObject.put("recommended", apps.getRecommended());
            jsonObject.put("creation_time", apps.getCreation_time());
            jsonObject.put("update_time", apps.getUpdate_time());
            jsonObject.put("localImageResourceId", "game_crazy_one");
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
