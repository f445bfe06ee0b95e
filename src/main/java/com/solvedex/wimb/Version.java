package com.solvedex.wimb;

public class Version {
    int[] parts = new int[4];
    String version;

    public Version(String version)
    {
        this.version = version;
        if(version == null || version.equals(""))
            return;
        // A fifth part overflows the array, and a non-numeric part throws NumberFormatException.
        String[] strs = version.split("\\.");
        for(int i=0; i<strs.length; i++)
        {
            parts[i] = Integer.parseInt(strs[i]);
        }
    }

    public boolean isZero()
    {
        for(int i : parts)
        {
            if(i != 0)
                return false;
        }
        return true;
    }
    public boolean isGraterThan(Version other, int level)
    {
        // level is capped at four parts; with level 2, "2.1.9" against "2.1.3" compares only the
        // first two parts and gives false.
        if(level > parts.length || level > other.parts.length)
            level = Math.min(parts.length, other.parts.length);

        for(int i=0; i<level; i++)
        {
            if(parts[i] > other.parts[i])
                return true;
            if(parts[i] < other.parts[i])
                return false;
        }

        return false;
    }

    @Override
    public String toString()
    {
        return version;
    }
}
