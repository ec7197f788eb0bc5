/*
 * Holds integer status, error and info codes as named constants. Player.onError matches the
 * MediaPlayer error code it receives against two of them. Status codes are small non-negative
 * values, error codes negative and info codes positive, so the sign alone separates errors from
 * info.
 */
package se.sr.android.media.player;

public class PlayerCodes {
    /**
     * Status codes run from 0 to 2.
     */
    public static final int Pending = 0;
    public static final int Success = 1;
    public static final int NotSet = 2;

    /**
     * Player.onError ignores only Error_AlreadyExists and Error_Cancelled. Error_Failure is also
     * the value Player passes itself when setting the data source fails.
     */
    public static final int Error_Failure = -1;
    public static final int Error_Cancelled = -2;
    public static final int Error_NoMemory = -3;
    public static final int Error_NotSupported = -4;
    public static final int Error_Argument = -5;
    public static final int Error_BadHandle = -6;
    public static final int Error_AlreadyExists = -7;
    public static final int Error_Busy = -8;
    public static final int Error_NotReady = -9;
    public static final int Error_Corrupt = -10;
    public static final int Error_Timeout = -11;
    public static final int Error_Overflow = -12;
    public static final int Error_Underflow = -13;
    public static final int Error_InvalidState = -14;
    public static final int Error_NoResources = -15;
    public static final int Error_ResourceConfiguration = -16;
    public static final int Error_Processing = -18;
    public static final int Error_PortProcessing = -19;

    public static final int Error_AccessDenied = -20;
    public static final int Error_LicenseRequired = -21;
    public static final int Error_LicenseRequiredPreviewAvailable = -22;

    public static final int Error_NotImplemented = -31;


    /**
     * Declared out of order, this fills the gap between -16 and -18.
     */
    public static final int Error_Resource = -17;
    public static final int Error_ContentTooLarge = -23;
    public static final int Error_MaxReached = -24;

    public static final int Error_ContentInvalidForProgressivePlayback = -32;

    public static final int Error_LowDiskSpace = -25;
    public static final int Error_HTTPAuthenticationRequired = -26;

    /**
     * Info codes run from 10 to 52 with no gaps.
     */
    public static final int Info_PortCreated = 10;
    public static final int Info_PortDeleted = 11;
    public static final int Info_PortConnected = 12;
    public static final int Info_PortDisconnected = 13;
    public static final int Info_Overflow = 14;
    public static final int Info_Underflow = 15;
    public static final int Info_ProcessingFailure = 16;
    public static final int Info_EndOfData = 17;
    public static final int Info_BufferCreated = 18;
    public static final int Info_BufferingStart = 19;
    public static final int Info_BufferingStatus = 20;
    //Sent when buffering of data is complete
    public static final int Info_BufferingComplete = 21;
    public static final int Info_DataReady = 22;
    public static final int Info_PositionStatus = 23;
    public static final int Info_StateChanged = 24;
    public static final int Info_DataDiscarded = 25;
    public static final int Info_ErrorHandlingStart = 26;
    public static final int Info_ErrorHandlingComplete = 27;
    public static final int Info_RemoteSourceNotification = 28;
    public static final int Info_LicenseAcquisitionStarted = 29;
    public static final int Info_ContentLength = 30;

    public static final int Info_ContentTruncated = 31;
    public static final int Info_SourceFormatNotSupported = 32;

    public static final int Info_PlayListClipTransition = 33;
    public static final int Info_ContentType = 34;
    public static final int Info_TrackDisable = 35;
    public static final int Info_UnexpectedData = 36;
    public static final int Info_SessionDisconnect = 37;
    public static final int Info_StartOfData = 38;
    public static final int Info_ReportObserverRecieved = 39;
    public static final int Info_MetadataAvailable = 40;
    public static final int Info_DurationAvailable = 41;
    public static final int Info_ChangePlaybackPositionNotSupported = 42;
    public static final int Info_PoorlyInterleavedContent = 43;
    public static final int Info_ActualPlaybackPosition = 44;
    public static final int Info_LiveBufferEmpty = 45;
    public static final int Info_PlayListSwitch = 46;
    public static final int MIOConfigurationComplete = 47;
    public static final int Info_VideoTrackFallingBehind = 48;


    public static final int Info_SourceOverflow = 49;
    public static final int Info_ShoutcastMediaDataLength = 50;
    public static final int Info_ShoutcastClipBitrate = 51;
    public static final int Info_IsShoutcastSesssion = 52;
    /**
     * These four complete the error range, so every value from -1 to -32 is used exactly once.
     */
    public static final int Error_CallbackHasBecomeInvalid = -27;
    public static final int Error_CallbackClockStopped = -28;
    public static final int Error_ReleaseMetadataValueNotDone = -29;
    public static final int Error_Redirect = -30;

}
