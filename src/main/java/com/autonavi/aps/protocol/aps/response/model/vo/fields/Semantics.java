/*
 * Describes a position's place as a scene string plus four nested places built on one Place base;
 * every class here only stores fields and returns them unchanged.
 */
package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * What the place at a position is: scenes with the POI, building, block and area it lies in.
 */
public class Semantics {
    public double lon;
    public double lat;
    public int confidence;
    public String scenes;
    public Poi poi;
    public Building building;
    public Block block;
    public Area area;
    public String scode;

    public double getLon() { return lon; }
    public double getLat() { return lat; }
    public int getConfidence() { return confidence; }
    public String getScenes() { return scenes; }
    public Poi getPoi() { return poi; }
    public Building getBuilding() { return building; }
    public Block getBlock() { return block; }
    public Area getArea() { return area; }
    public String getScode() { return scode; }

    /**
     * Base of all four nested kinds: id, name, coordinates, category ids and a confidence, which
     * Poi, Building, Block and Area all inherit.
     */
    public static class Place {
        public String id;
        public String name;
        public double lon;
        public double lat;
        public String categoryIds;
        public int extConfidence;

        public String getId() { return id; }
        public String getName() { return name; }
        public double getLon() { return lon; }
        public double getLat() { return lat; }
        public String getCategoryIds() { return categoryIds; }
        public int getExtConfidence() { return extConfidence; }
    }

    /**
     * Adds floor to Place; Building inherits it as well, while Block and Area have no floor.
     */
    public static class Poi extends Place {
        public String floor;

        public String getFloor() { return floor; }
    }

    public static class Building extends Poi {
    }

    /**
     * Like Area, adds nothing to Place; only its type tells it apart.
     */
    public static class Block extends Place {
    }

    public static class Area extends Place {
    }
}
