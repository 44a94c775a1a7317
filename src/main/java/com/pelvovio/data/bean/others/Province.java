package com.pelvovio.data.bean.others;

import java.util.List;

/**
 * A province of the province/city/district list (asset province.txt, read with Gson).
 */
public class Province {

    private String name;
    private List<City> city;

    public String getName() {
        return name;
    }

    public List<City> getCity() {
        return city;
    }

    public static class City {

        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
