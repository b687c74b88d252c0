/*
 * Drives three linked picker wheels for province, city and county from the ProvinceInfo list given
 * at construction. It keeps the current choice in fields that callers read through the getters.
 * initAddressPicker must run once before use: it selects the first province, its first city and
 * that city's first county, registers the listeners, and calls init to build the county wheel.
 * Turning the province wheel swaps the city list and resets city and county to their first
 * entries. Turning the city wheel swaps the county list, and turning the county wheel only updates
 * the county string. The three inner adapters present their lists to WheelView as text and report
 * the longest label.
 */
package com.evdarex.as.seller.widget;

import android.content.Context;
import android.view.View;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.ProvinceInfo;
import com.evdarex.as.seller.component.wheel.OnWheelChangedListener;
import com.evdarex.as.seller.component.wheel.WheelAdapter;
import com.evdarex.as.seller.component.wheel.WheelView;
import com.evdarex.as.seller.utils.DisplayUtils;
import com.evdarex.as.seller.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressWheel {

    private static final String TAG = AddressWheel.class.getSimpleName();

    private Context context;

    /**
     * The empty default is replaced in the constructor. Every province needs at least one city and
     * every city at least one county, because setup and both upper listeners read element 0.
     */
    private List<ProvinceInfo> metaAddresses = new ArrayList<ProvinceInfo>();
    /**
     * Cities of the currently selected province; the city listener indexes it by wheel position.
     */
    private List<ProvinceInfo.CityInfo> cityAddresses = new ArrayList<ProvinceInfo.CityInfo>();

    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView countysWheel;

    private ProvinceWheelAdapter provinceWheelAdapter = null;
    private CityWheelAdapter cityWheelAdapter = null;
    private CountysWheelAdapter countysWheelAdapter = null;

    private ProvinceInfo.CityInfo selectCity; //选中的城市

    private String province; //选中的省份
    private String city; //选中的城市
    private String countys; //选中城市下面的县或者区

    private View view;

    /**
     * The constructor only stores references and builds no wheels, so the getters return null
     * until initAddressPicker runs.
     */
    public AddressWheel(Context context, View pickeraddrView, List<ProvinceInfo> metaAddresses) {
        this.context = context;
        this.view = pickeraddrView;
        this.metaAddresses = metaAddresses;
    }

    public ProvinceInfo.CityInfo getSelectCity() {
        return selectCity;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountys() {
        return countys;
    }

    public View getView() {
        return view;
    }

    /**
     * Example: for provinces [A with cities X (counties p, q) and Y], after this call province is
     * A, city and selectCity are X, and countys is p.
     */
    public void initAddressPicker() {

        selectCity = metaAddresses.get(0).citys.get(0);
        cityAddresses = metaAddresses.get(0).citys;
        province = metaAddresses.get(0).province;

        provinceWheelAdapter = new ProvinceWheelAdapter(metaAddresses);
        provinceWheel = view.findViewById(R.id.province_wv);
        provinceWheel.setAdapter(provinceWheelAdapter);
        provinceWheel.setCurrentItem(0);
        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldIndex, int newIndex) {
                // cityWheelAdapter is created further down in this method, after this listener is
                // registered, so it exists by the time a later wheel change runs this code.
                cityWheelAdapter.list = metaAddresses.get(newIndex).citys;
                // cityAddresses must follow the chosen province before the city wheel moves,
                // because the city listener indexes into it.
                cityAddresses = metaAddresses.get(newIndex).citys;
                cityWheel.setAdapter(cityWheelAdapter);
                cityWheel.setCurrentItem(0);

                // selectCity and province are updated from the new index; for a change from A to
                // B, selectCity becomes B's first city.
                selectCity = metaAddresses.get(newIndex).citys.get(0);
                province = metaAddresses.get(newIndex).province;
                // The city wheel notifies only when its index really changes, so when it already
                // stood at 0 the city and county are reset here.
                city = selectCity.city;
                countysWheelAdapter.list = selectCity.countys;
                countysWheel.setAdapter(countysWheelAdapter);
                countysWheel.setCurrentItem(0);
                countys = selectCity.countys.get(0);
            }
        });

        // cityAddresses was just pointed at the first province's cities, so this is that
        // province's first city.
        city = cityAddresses.get(0).city;

        // The adapter starts with the same list that cityAddresses holds, so both index the same
        // province's cities.
        cityWheelAdapter = new CityWheelAdapter(metaAddresses.get(0).citys);
        cityWheel = view.findViewById(R.id.city_wv);
        cityWheel.setAdapter(cityWheelAdapter);
        cityWheel.setCurrentItem(0);
        cityWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldIndex, int newIndex) {
                // countysWheelAdapter and countysWheel come from init(), which runs during setup. Every city
                // needs at least one county for get(0) below.
                countysWheelAdapter.list = cityAddresses.get(newIndex).countys;
                countysWheel.setAdapter(countysWheelAdapter);
                countysWheel.setCurrentItem(0);

                countys = cityAddresses.get(newIndex).countys.get(0);
                // After a province change, the adapter's list and cityAddresses are the same
                // province's cities, so newIndex names one city in both.
                selectCity = cityWheelAdapter.list.get(newIndex);
                city = cityWheelAdapter.list.get(newIndex).city;
            }
        });

        // Builds the county wheel for the first city; countysWheel and countysWheelAdapter stay
        // null until this runs.
        init(selectCity.countys, view);

        //省市字体大小设置
        provinceWheel.textSize = DisplayUtils.sp2px(context, 15f);
        cityWheel.textSize = DisplayUtils.sp2px(context, 15f);
    }

    /**
     * items must be non-empty because element 0 becomes the selected county.
     */
    public void init(List<String> items, View view) {
        countys = items.get(0);

        countysWheelAdapter = new CountysWheelAdapter(items);
        countysWheel = view.findViewById(R.id.countys_wv);
        countysWheel.setAdapter(countysWheelAdapter);
        countysWheel.setCurrentItem(0);
        countysWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldIndex, int newIndex) {
                LogUtils.debug(TAG, "adapter.list.get(newIndex)===>" + countysWheelAdapter.list.get(newIndex));
                // Reads the adapter's current list, so it follows any list the province or city
                // listener swapped in.
                countys = countysWheelAdapter.list.get(newIndex);
            }
        });

        // All three wheels use 15sp converted to pixels for the current display.
        countysWheel.textSize = DisplayUtils.sp2px(context, 15f);
    }


    /**
     * getMaximumLength returns the character count of the longest province name, e.g. names of
     * lengths 2, 3 and 3 give 3.
     */
    final class ProvinceWheelAdapter implements WheelAdapter {

        private List<ProvinceInfo> list = new ArrayList<ProvinceInfo>();

        public ProvinceWheelAdapter() {
        }

        public ProvinceWheelAdapter(List<ProvinceInfo> list) {
            this.list = list;
        }

        @Override
        public int getMaximumLength() {
            int maxLen = 0;
            for (ProvinceInfo provinceInfo : list) {
                if (provinceInfo.province.length() > maxLen) {
                    maxLen = provinceInfo.province.length();
                }
            }
            return maxLen;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        public String getItem(int index) {
            // An index outside the list yields null instead of an exception.
            if (index >= 0 && index < getItemsCount()) {
                return list.get(index).province;
            }
            return null;
        }
    }

    final class CityWheelAdapter implements WheelAdapter {

        /**
         * Public so the province listener can swap the city list in place.
         */
        public List<ProvinceInfo.CityInfo> list = new ArrayList<ProvinceInfo.CityInfo>();

        public CityWheelAdapter() {
        }

        public CityWheelAdapter(List<ProvinceInfo.CityInfo> list) {
            this.list = list;
        }

        @Override
        public int getMaximumLength() {
            int maxLen = 0;
            for (ProvinceInfo.CityInfo cityInfo : list) {
                if (cityInfo.city.length() > maxLen) {
                    maxLen = cityInfo.city.length();
                }
            }
            return maxLen;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        public String getItem(int index) {
            if (index >= 0 && index < getItemsCount()) {
                return list.get(index).city;
            }
            return null;
        }
    }


    final class CountysWheelAdapter implements WheelAdapter {

        /**
         * Although private, the outer class assigns it directly, which Java allows for nested
         * classes.
         */
        private List<String> list = new ArrayList<String>();

        public CountysWheelAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getMaximumLength() {
            int maxLen = 0;
            for (String county : list) {
                if (county.length() > maxLen) {
                    maxLen = county.length();
                }
            }
            return maxLen;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        public String getItem(int index) {
            if (index >= 0 && index < getItemsCount()) {
                return list.get(index);
            }
            return null;
        }
    }
}
