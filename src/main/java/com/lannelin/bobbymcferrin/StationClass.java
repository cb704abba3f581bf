package com.lannelin.bobbymcferrin;

/**
 * Holds one list row's song title, returned unchanged by its getter.
 */
public class StationClass {
    //The name of an available audio track
    private String mSongName;

    /**
     * Create a new StationClass object.
     *
     * @param sName is the name of the song
     */
    public StationClass(String sName) {
        mSongName = sName;
    }


    /**
     * Get the name of the song
     */
    public String getmSongName() {
        return mSongName;
    }

}
