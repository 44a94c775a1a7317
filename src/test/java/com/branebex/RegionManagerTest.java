/*
 * Runs RegionManager's queries under Robolectric with the application as context. Because
 * getInstance hands every test the same object, setUp deletes the region database before calling
 * init again and tearDown destroys the manager.
 */
package com.branebex;

import android.app.Application;

import com.branebex.bean.City;
import com.torletor.location.DLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The regions from the bundled cities database: the city list, search, located points and recent
 * cities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegionManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RegionManager manager = RegionManager.getInstance();

    @Before
    public void setUp() throws Exception {
        manager.deleteRegionDB(app);
        manager.init(app);
    }

    @After
    public void tearDown() {
        manager.destroy();
    }

    @Test
    public void citiesAreListedOnceEachInPinyinOrderWithALetterIndex() {
        List<City> cities = manager.getCities();
        assertEquals(9, cities.size());
        assertEquals("北京", cities.get(0).name);
        // getCityIndex maps a letter to an index into the list from getCities; a letter with no
        // city, such as Q, gives -1.
        int c = manager.getCityIndex("C");
        assertEquals("成都", cities.get(c).name);
        assertEquals("104.0665,30.5723", cities.get(c).getLongLat());
        assertEquals(-1, manager.getCityIndex("Q"));
    }

    @Test
    public void searchFindsACityByNameOrItsStartOrCodeAndDefaultsToChengdu() {
        assertEquals("510100", manager.searchCity("成都").code);
        assertEquals("510700", manager.searchCity("绵").code);
        assertEquals("深圳", manager.searchCity("440300").name);
        // An empty query falls back to the default city instead of returning null, while an
        // unknown name does return null.
        assertEquals("成都", manager.searchCity("").name);
        assertNull(manager.searchCity("拉萨"));
    }

    @Test
    public void aLocatedPointGivesItsCity() {
        DLocation location = new DLocation("network");
        location.setLatitude(31.4675);
        location.setLongitude(104.6796);
        location.setCity("绵阳市");
        // searchCity receives only the trimmed city name, so the coordinates set above play no
        // part in this lookup.
        City city = manager.searchCity(Utils.trimRegionName(app, location.getCity()));
        assertEquals("510700", city.code);
    }

    @Test
    public void recentCitiesKeepTheLastThreeNewestFirst() {
        RegionDB db = manager.getRegionDB();
        // 成都 is added twice. Newest first after each add: 北京; 成都 北京; 广州 成都 北京; 深圳 广州 成都, dropping
        // 北京; then the repeat moves 成都 to the front instead of listing it twice.
        for (String city : Arrays.asList("北京", "成都", "广州", "深圳", "成都")) {
            db.addRecentCity(city);
        }
        assertEquals(Arrays.asList("成都", "深圳", "广州"), db.getRecentCities());
    }
}
