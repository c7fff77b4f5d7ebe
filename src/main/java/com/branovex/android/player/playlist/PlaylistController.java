/*
 * Subclass that adds no behaviour: both constructors pass their arguments straight to
 * MultiControllerPlaylist.
 */
package com.branovex.android.player.playlist;

import android.content.Context;

import com.branovex.android.player.PlayerView;

public class PlaylistController extends MultiControllerPlaylist
{

    public PlaylistController( Context context, PlaylistListener l)
    {
        super( context, l);
    }
    
    public PlaylistController(PlayerView view, PlaylistListener l)
    {
        super(view, l);
    }

}
