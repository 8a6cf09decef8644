// Stand-in for the Baidu SDK (no maps, no network, no device here): the place list behind its location and search answers.
package com.baidu.standin;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Places read once from /baidu/places.txt on the class path, one a line:
 * city|name|address|lat|lng (bd09ll).
 */
public final class Places {

    public static final class Place {
        public final String city;
        public final String name;
        public final String address;
        public final LatLng location;

        Place(String city, String name, String address, LatLng location) {
            this.city = city;
            this.name = name;
            this.address = address;
            this.location = location;
        }

        /** Whether the name or the address contains text. */
        public boolean mentions(String text) {
            return name.contains(text) || address.contains(text);
        }

        /** This place as a search answer. */
        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.address = address;
            info.location = location;
            return info;
        }
    }

    private static List<Place> places;

    private Places() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            places = Collections.unmodifiableList(load());
        }
        return places;
    }

    /**
     * The count places closest to point, nearest first.
     */
    public static List<Place> nearest(final LatLng point, int count) {
        List<Place> sorted = new ArrayList<Place>(all());
        Collections.sort(sorted, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(point, a.location), distance(point, b.location));
            }
        });
        return sorted.subList(0, Math.min(count, sorted.size()));
    }

    /**
     * Distance in metres (equirectangular approximation, good enough within a city).
     */
    public static double distance(LatLng a, LatLng b) {
        double lat = Math.toRadians((a.latitude + b.latitude) / 2);
        double x = Math.toRadians(b.longitude - a.longitude) * Math.cos(lat);
        double y = Math.toRadians(b.latitude - a.latitude);
        return Math.sqrt(x * x + y * y) * 6371000;
    }

    private static List<Place> load() {
        InputStream in = Places.class.getResourceAsStream("/baidu/places.txt");
        if (in == null) {
            throw new IllegalStateException("/baidu/places.txt is not on the class path");
        }
        List<Place> list = new ArrayList<Place>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                    String[] f = line.split("\\|");
                    list.add(new Place(f[0], f[1], f[2],
                            new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]))));
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /baidu/places.txt", e);
        }
        return list;
    }
}
