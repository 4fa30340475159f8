/*
 * Lookup tables map the constants of four enums to small case numbers, one int array per enum
 * indexed by ordinal. Listed constants get 1, 2, 3 and so on in the order written, and unlisted
 * constants keep 0. Each assignment has its own try block, so a constant missing at run time
 * throws NoSuchFieldError and leaves only that slot at 0 instead of failing class initialisation.
 */
package com.mivorio.dev294540.app280451;

final class PlayerSwitchMaps
{

    /**
     * Sized from values().length so every ordinal has a slot.
     */
    static final int[] PLAY_ORDER = new int[PlayOrder.values().length];

    static final int[] ERROR_TYPE;

    static final int[] PLAYBACK_STATE;

    static final int[] REPEAT_MODE;

    static
    {
        try
        {
            PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }

        ERROR_TYPE = new int[ErrorType.values().length];
        try
        {
            ERROR_TYPE[ErrorType.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            ERROR_TYPE[ErrorType.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            ERROR_TYPE[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        
        PLAYBACK_STATE = new int[PlaybackState.values().length];
        try
        {
            PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            // For example, PLAYBACK_STATE[Paused.ordinal()] reads 4 wherever Paused sits in
            // PlaybackState.
            PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }

        REPEAT_MODE = new int[RepeatMode.values().length];
        try
        {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }

        try
        {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }

    }
}
