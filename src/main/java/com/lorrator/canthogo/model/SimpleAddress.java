/*
 * Parse object holding an address as five optional string parts: street, ward, district, city and
 * country. It can be built from the parts, from a comma-separated string read from the right, or
 * by merging another address through parse(). toString and getShortAddress join the parts back
 * with commas. The parcel code writes the parts in PARTS order followed by the objectId, and
 * CREATOR reads them back in that same order.
 */
package com.lorrator.canthogo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("SimpleAddress")
public class SimpleAddress extends ParseObject implements Parcelable {
    public static final String KEY_LAT_LNG = "latlng";
    /**
     * The parts in the order a parcel holds them.
     */
    private static final String[] PARTS = {"street", "ward", "district", "city", "country"};

    public SimpleAddress() {
        super();
    }

    /**
     * The arguments run from country down to street, the reverse of PARTS order.
     */
    public SimpleAddress(String country, String city, String district, String ward, String street) {
        setCountry(country);
        setCity(city);
        setDistrict(district);
        setWard(ward);
        setStreet(street);
    }

    /**
     * Pieces are assigned from the right: last is country, then city, district and ward. Any
     * pieces left at the front are joined with ", " into the street. Pieces are not trimmed, so
     * "A, B, C, D, E, F" gives country " F", ward " C" and street "A,  B".
     */
    public SimpleAddress(String address) {
        // An empty input splits into one empty piece, so the country is set to "" and nothing else
        // is set.
        String[] addrs = address.split(",");
        if (addrs.length > 0)
            setCountry(addrs[addrs.length - 1]);
        if (addrs.length > 1)
            setCity(addrs[addrs.length - 2]);
        if (addrs.length > 2)
            setDistrict(addrs[addrs.length - 3]);
        if (addrs.length > 3)
            setWard(addrs[addrs.length - 4]);
        if (addrs.length > 4) {
            String street = "";
            // This covers the first length-4 pieces, which are everything before the ward.
            for (int i = 0; i < addrs.length - 4; i++) {
                if (i != 0)
                    street += ", ";
                street += addrs[i];
            }
            setStreet(street);
        }

    }

    /**
     * Copies only the non-null fields of newAddr, so a value already set here survives where
     * newAddr has none.
     */
    public void parse(SimpleAddress newAddr) {
        // Copying the objectId makes this object refer to the same Parse row as newAddr.
        if (newAddr.getObjectId() != null)
            setObjectId(newAddr.getObjectId());
        if (newAddr.getCountry() != null)
            setCountry(newAddr.getCountry());
        if (newAddr.getCity() != null)
            setCity(newAddr.getCity());
        if (newAddr.getDistrict() != null)
            setDistrict(newAddr.getDistrict());
        if (newAddr.getWard() != null)
            setWard(newAddr.getWard());
        if (newAddr.getStreet() != null)
            setStreet(newAddr.getStreet());
    }

    public void setCountry(String country) {
        put("country", country);
    }

    public String getCountry() {
        return getString("country");
    }

    public void setCity(String city) {
        put("city", city);
    }

    public String getCity() {
        return getString("city");
    }

    public void setDistrict(String district) {
        put("district", district);
    }

    public String getDistrict() {
        return getString("district");
    }

    public void setStreet(String street) {
        put("street", street);
    }

    public void setWard(String ward) {
        put("ward", ward);
    }

    public String getWard() {
        return getString("ward");
    }

    public String getStreet() {
        return getString("street");
    }

    public String getShortAddress() {
        StringBuilder saddr = new StringBuilder();

        // Only the street is optional here; the ward and district are always appended, so an unset
        // one prints "null". For example, ward W and district D without a street give "W,D".
        if (getStreet() != null) {
            saddr.append(getStreet());
            saddr.append(",");
        }
        saddr.append(getWard());
        saddr.append(",");
        saddr.append(getDistrict());

        return new String(saddr);
    }

    @Override
    public String toString() {
        // Street, ward and district are skipped when null, but city and country are always
        // appended, so an unset one prints "null".
        StringBuilder addr = new StringBuilder();

        if (getStreet() != null) {
            addr.append(getStreet());
            addr.append(",");
        }
        if (getWard() != null) {
            addr.append(getWard());
            addr.append(",");
        }
        if (getDistrict() != null) {
            addr.append(getDistrict());
            addr.append(",");
        }
        addr.append(getCity());
        addr.append(",");
        addr.append(getCountry());

        return new String(addr);
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by Parse objectId only; an address without one equals no other.
        return (o instanceof SimpleAddress) && getObjectId() != null && getObjectId().equals(((SimpleAddress) o).getObjectId());
    }

    /**
     * Reads the parts that writeToParcel wrote, each into its own field; a missing part stays
     * unset.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            SimpleAddress address = new SimpleAddress();
            // Each read is matched to its key by position in PARTS; a part written as null stays
            // unset.
            for (String key : PARTS) {
                String part = source.readString();
                if (part != null)
                    address.put(key, part);
            }
            // The objectId may come back null for an address that was never saved.
            address.setObjectId(source.readString());
            return address;
        }

        @Override
        public Object[] newArray(int size) {
            return new Object[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each part, null ones too, then the objectId. CREATOR reads them in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (String key : PARTS)
            dest.writeString(getString(key));
        dest.writeString(getObjectId());
    }
}
