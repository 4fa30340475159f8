package com.mivorio.dev294540.app280451;

/**
 * Each table maps an enum constant's ordinal to a fixed case number counting from 1, with 0
 * meaning no case. Lookups index by ordinal() and read the number, so reordering constants changes
 * only the index.
 */
final class PlayerSwitchMaps
{

    /**
     * Sized by values().length so every ordinal has a slot. Constants not listed keep 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev294540$app280451$PlayOrder = new int[PlayOrder
            .values().length];

    static final int[] $SwitchMap$com$mivorio$dev294540$app280451$ErrorType;

    static final int[] $SwitchMap$com$mivorio$dev294540$app280451$PlaybackState;

    static final int[] $SwitchMap$com$mivorio$dev294540$app280451$RepeatMode;

    static
    {
        // Catching NoSuchFieldError means a constant absent from the enum at run time leaves its
        // slot 0 instead of failing class initialization.
        try
        {
            $SwitchMap$com$mivorio$dev294540$app280451$PlayOrder[PlayOrder.SEQUENTIAL
                    .ordinal()] = 1;
        }
        catch (NoSuchFieldError e1)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev294540$app280451$PlayOrder[PlayOrder.SHUFFLE
                    .ordinal()] = 2;
        }
        catch (NoSuchFieldError e2)
        {
        }

        // Numbers restart at 1 for each enum and only need to be unique within one array.
        $SwitchMap$com$mivorio$dev294540$app280451$ErrorType = new int[ErrorType
                .values().length];
        try
        {
            $SwitchMap$com$mivorio$dev294540$app280451$ErrorType[ErrorType.ERROR_SAVING
                    .ordinal()] = 1;
        }
        catch (NoSuchFieldError e1)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev294540$app280451$ErrorType[ErrorType.ERROR_LOADING
                    .ordinal()] = 2;
        }
        catch (NoSuchFieldError e2)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev294540$app280451$ErrorType[ErrorType.ERROR_EXPANDING
                    .ordinal()] = 3;
        }
        catch (NoSuchFieldError e3)
        {
        }
        
        // Example: Paused always maps to 4, wherever it sits among PlaybackState's constants.
        $SwitchMap$com$mivorio$dev294540$app280451$PlaybackState = new int[PlaybackState
                .values().length];
        try
        {
            $SwitchMap$com$mivorio$dev294540$app280451$PlaybackState[PlaybackState.Preparing
                    .ordinal()] = 1;
        }
        catch (NoSuchFieldError e1)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev294540$app280451$PlaybackState[PlaybackState.Stopped
                    .ordinal()] = 2;
        }
        catch (NoSuchFieldError e2)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev294540$app280451$PlaybackState[PlaybackState.Playing
                    .ordinal()] = 3;
        }
        catch (NoSuchFieldError e3)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev294540$app280451$PlaybackState[PlaybackState.Paused
                    .ordinal()] = 4;
        }
        catch (NoSuchFieldError e4)
        {
        }

        $SwitchMap$com$mivorio$dev294540$app280451$RepeatMode = new int[RepeatMode
                .values().length];
        try
        {
            $SwitchMap$com$mivorio$dev294540$app280451$RepeatMode[RepeatMode.OFF
                    .ordinal()] = 1;
        }
        catch (NoSuchFieldError e1)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev294540$app280451$RepeatMode[RepeatMode.ONE_TRACK
                    .ordinal()] = 2;
        }
        catch (NoSuchFieldError e2)
        {
        }

        try
        {
            $SwitchMap$com$mivorio$dev294540$app280451$RepeatMode[RepeatMode.ALL_TRACKS
                    .ordinal()] = 3;
        }
        catch (NoSuchFieldError e3)
        {
        }

    }
}
