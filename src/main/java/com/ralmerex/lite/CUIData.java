/*
 * Holds shared playback and device state in one eagerly created instance with public mutable
 * fields. These fields cover the media server list, the selected renderer, track metadata, and
 * integer status, time and volume values. GetPlayerStatus turns the stored integer status code
 * into an enum.
 */
package com.ralmerex.lite;

import java.util.ArrayList;

public class CUIData {
    public ArrayList<DeviceDisplay> DLNADevice_MediaServer;
    public DeviceDisplay DLNADevice_Renderer;
    public String m_Meta_Artist;
    public String m_Meta_Title;
    public int m_PlaySwitchMode;
    public int m_PlayerStatus;
    public int m_TimeTick;
    public int m_TotalTime;
    public int m_Vol;

    private CUIData() {
        DLNADevice_MediaServer = new ArrayList<DeviceDisplay>();
        DLNADevice_Renderer = null;
        m_Meta_Artist = "";
        m_Meta_Title = "";
    }

    /**
     * Created at class load, so getInstance never returns null and every caller shares the same
     * fields.
     */
    private static CUIData instance = new CUIData();

    public static CUIData getInstance() {
        return instance;
    }

    public PlayStatus_enum GetPlayerStatus() {
        // Codes 0 to 4 map in enum order; any other value, such as -1 or 5, yields Error.
        switch (m_PlayerStatus) {
            case 0:
                return PlayStatus_enum.Stopping;
            case 1:
                return PlayStatus_enum.Playing;
            case 2:
                return PlayStatus_enum.Pausing;
            case 3:
                return PlayStatus_enum.Loading;
            case 4:
                return PlayStatus_enum.Buffering;
            default:
                return PlayStatus_enum.Error;
        }
    }

    public enum PlayStatus_enum {
        Stopping,
        Playing,
        Pausing,
        Loading,
        Buffering,
        Error,
    }
}
