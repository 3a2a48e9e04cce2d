package fr.belrabex.apigateway.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the station type of a route path into the code the RPC engine knows (the typeSite codes of
 * the materiel situation handlers).
 */
public class HandlerUtil {

    private static final Map<String, Integer> STATION_TYPES = new HashMap<>();

    static {
        STATION_TYPES.put("piezometer", 1);
        STATION_TYPES.put("pluviometer", 2);
        STATION_TYPES.put("qualitometer", 3);
        STATION_TYPES.put("hydrometry", 4);
        STATION_TYPES.put("installation", 7);
    }

    /**
     * @param stationType the path segment: piezometer, pluviometer, qualitometer, hydrometry or
     *                    installation
     * @return its code, or null for any other type
     */
    public static Integer getStationType(String stationType) {
        return STATION_TYPES.get(stationType);
    }

    /**
     * The code of getStationType as a Long, or null
     */
    public static Long getStationTypeLong(String stationType) {
        Integer code = getStationType(stationType);
        return code == null ? null : code.longValue();
    }
}
