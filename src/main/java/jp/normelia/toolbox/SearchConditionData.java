/*
 * Holds the user's search filter values in memory. They are restored once from the default
 * SharedPreferences as JSON at construction, and are written back only when saveConditions is
 * called. Setters change only the in-memory object. getSearchParams turns it into request
 * parameters and maps the stored order index through a string-array resource.
 */
package jp.normelia.toolbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.appinstant.deai_chat_talk.R;

public class SearchConditionData  {
    private Context context;
    private SearchConditions conditions;

    public SearchConditionData(Context context) {
        this.context = context;
        this.conditions = loadConditions();
    }

    /**
     * Starts from the field defaults and replaces them only when stored JSON exists, so a first
     * run or a cleared preference yields gender "", prefecture "0", ages 18 to 99 and order "1".
     */
    private SearchConditions loadConditions() {
        SearchConditions result = new SearchConditions();


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = sharedPref.getString("SearchConditions", null);
        // The test is a substring match on the raw text, not a parse of keys, so any stored string
        // lacking "condGender" is ignored and the defaults are used.
        if (json != null && json.contains("condGender")) {
            // 残たデータが有る場合は利用する.
            result = gson.fromJson(json, SearchConditions.class);
        }

        return result;
    }

    /**
     * Serializes the whole conditions object under the same key that loadConditions reads; apply
     * writes asynchronously. Setter changes that are never followed by this call are lost when the
     * object is discarded.
     */
    public void saveConditions() {
        Gson gson = new Gson();
        String json = gson.toJson(conditions);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("SearchConditions", json);
        editor.apply();
    }

    public void setGender(String value) {
        conditions.condGender = value;
    }
    public String getGender() {
        return conditions.condGender;
    }

    public void setPrefecture(String value) {
        conditions.condPrefecture = value;
    }
    public String getPrefecture() {
        return conditions.condPrefecture;
    }

    public void setAgeS(String value) {
        conditions.condAgeS = value;
    }
    public String getAgeS() {
        return conditions.condAgeS;
    }

    public void setAgeE(String value) {
        conditions.condAgeE = value;
    }
    public String getAgeE() {
        return conditions.condAgeE;
    }

    public void setOrder(String value) {
        conditions.condOrder = value;
    }
    public String getOrder() {
        return conditions.condOrder;
    }

    /**
     * Builds a new map on each call. "sort" is not condOrder itself but the element of
     * condition_orders_values at that index; the default "1" selects the array's second entry.
     * photo and block have no setters here, so they carry their defaults or the loaded values.
     */
    public Map<String, String> getSearchParams() {
        String[] orderValues = context.getResources().getStringArray(R.array.condition_orders_values);
        Map<String, String> params = new HashMap<>();

        params.put("gender", conditions.condGender);
        params.put("prefecture", conditions.condPrefecture);
        params.put("age_s", conditions.condAgeS);
        params.put("age_e", conditions.condAgeE);
        params.put("photo", conditions.condPhoto);
        params.put("block", conditions.condBlock);
        params.put("sort", orderValues[Integer.parseInt(conditions.condOrder)]);

        return params;
    }

    /***
     * 検索条件保持用クラス.
     */
    private class SearchConditions {
        String condGender       = "";   // 性別.
        String condPrefecture   = "0";  // 都道府県.
        String condAgeS         = "18"; // 年齢S.
        String condAgeE         = "99"; // 年齢E.
        String condPhoto        = "0";  // 写真の有無.
        String condBlock        = "0";  // ブロック指定.
        /**
         * Decimal index into condition_orders_values, parsed by getSearchParams.
         */
        String condOrder        = "1";  // 表示順.
        /**
         * These three are not read by this class, but they are ordinary fields, so saveConditions
         * writes them into the JSON along with the others.
         */
        public int currOs = 0;
        public int prevOs = -1;
        public int nextOs = -1;
    }
}
