package com.taldavo.android.member.restws;

/**
 * All supported error reasons returned from the server for REST web services.
 */
public enum RestClientErrorReason {
    /**
     * Implies that the validated e-mail address is already in use.
     */
    VALIDATION_EMAIL_IN_USE,

    /**
     * Enum.valueOf and name() use each constant's exact spelling, so renaming any constant here
     * changes which text maps to it.
     */
    VALIDATION_MEMBER_ENROLLED,
    VALIDATION_MULTIPLE_MATCHES_FOUND,
    VALIDATION_PARTIAL_MATCH_FOUND,
    VALIDATION_MEMBER_UNDERAGE,
    VALIDATION_DEPENDENT_OVERAGE,
    VALIDATION_DEPENDENT_DOB_IN_FUTURE,
    VALIDATION_PRIMARY_SUBSCRIBER_DOB_IN_FUTURE,
    /**
    * A required parameter is missing.
    */
    VALIDATION_REQ_PARAM_MISSING,
    /**
     * The given parameter is invalid.
     */
    VALIDATION_REQ_PARAM_INVALID,
    /**
     * A required parameter is too short.
     */
    VALIDATION_REQ_PARAM_TOO_SHORT,
    /**
     * A coordinate parameter is not correctly formatted.
     */
    VALIDATION_BAD_COORDINATE_FORMAT,
    /**
     * A parameter that must be an integer value is not in integer format.
     */
    VALIDATION_BAD_INTEGER_FORMAT,
    /**
     * A date param was not in the correct date format.
     */
    VALIDATION_BAD_DATE_FORMAT,
    /**
     * A date was invalid.
     */
    VALIDATION_BAD_DATE,
    /**
     * The employer code does not exist.
     */
    VALIDATION_BAD_EMPLOYER_CODE,
    /**
     * The group key provided did not identify a valid group.
     */
    VALIDATION_BAD_GROUP_KEY,
    /**
     * An error occurred during enrollment for other reasons not specified by one of the above error
     * messages.
     */
    VALIDATION_ENROLLMENT_ERROR,
    /**
     * Required contact info was missing.
     */
    VALIDATION_CONTACT_INFO_MISSING,
    /**
     * The eligibility info in the request was known to be invalid.
     */
    VALIDATION_BAD_ELIG_INFO,
    /**
     * The provided eligibility request id could not be found on the server.
     */
    VALIDATION_BAD_ELIG_REQUEST_ID,
    /**
     * An error occurred calling the eligibility service.
     */
    VALIDATION_ELIG_EXCEPTION,
    VALIDATION_HP_FEED_CONTROLLED,
    /**
     * Occurs when the password provided is incorrect for the member.
     */
    VALIDATION_BAD_PASSWORD,
    /**
     * Provided coupon code is invalid.
     */
    VALIDATION_INVALID_COUPON,
    /**
     * The term is blacklisted.
     */
    VALIDATION_TERM_BLACKLISTED,
    /**
     * The provided password does not match.
     */
    VALIDATION_PASSWORD_DOES_NOT_MATCH,
    /**
    * Occurs when the new provided password has already been used.
    */
    VALIDATION_PASSWORD_ALREADY_IN_USE,
    /**
     * Auth info provided for the device is incorrect.
     */
    AUTH_DEVICE_NOT_FOUND,
    /**
     * Auth info is missing.
     */
    AUTH_INFO_MISSING,
    AUTH_SCHEDULED_DOWNTIME,
    AUTH_SYSTEM_UNSTABLE,
    AUTH_ACCOUNT_LOCKED,
    AUTH_ACCOUNT_INACTIVE,
    AUTH_IOS_DISABLED,
    AUTH_DTC_NOT_ALLOWED,
    AUTH_PAIRING_NOT_FOUND,
    AUTH_INVALID_REQUEST_FOR_DEVICE,
    /**
     * The user was matched on login, but access was denied.
     */
    AUTH_ACCESS_DENIED,
    /**
     * Auth token is missing from request.
     */
    AUTH_REQUIRED,
    /**
     * User is already logged in.
     */
    AUTH_CONCURRENT_SESSION,
    CHECK_IN_EARLY,
    CHECK_IN_LATE,
    DEVICE_NOT_FOUND,
    DISCONNECTED,
    EMAIL_ADDRESS_NOT_FOUND,
    EMAIL_WELCOME_NOT_SENT,
    IVR_OUTDIAL_FAILED,
    /**
     * Incorrect pairing code.
     */
    PAIR_INCORRECT_CODE,
    /**
     * Pairing code has expired.
     */
    PAIR_CODE_EXPIRED,
    /**
     * The user has too many pairing failures.
     */
    PAIR_TOO_MANY_FAILURES,
    /**
     * Other pairing error.
     */
    PAIR_OTHER_ERROR,
    VERSION_INCOMPATIBLE,
    VERSION_INFO_MISSING,
    /**
     * The member could not be found.
     */
    MEMBER_NOT_FOUND,
    MEMBER_BUSY,
    /**
     * Consumer is not eligible for Pharmacy Drug Benefit
     */
    CONSUMER_NOT_ELIGIBLE_FOR_PHARMACY,
    /**
     * Shipping address not eligible for Pharmacy Drug Benefit
     */
    CONSUMER_ADDRESS_NOT_ELIGIBLE_FOR_PHARMACY,
    /**
     * The MessageType is invalid.
     */
    MSG_TYPE_INVALID,
    /**
     * Provider Not Found
     */
    PROVIDER_NOT_FOUND,
    /**
     * Provider Not available
     */
    PROVIDER_NOT_AVAILABLE,
    /**
     * Provider Offline;
     */
    PROVIDER_OFFLINE,
    /**
     * The provider is busy.
     */
    PROVIDER_BUSY,
    /**
     * Occurs when a provider has had Vidyo disabled.
     */
    PROVIDER_VIDYO_NOT_ENABLED,
    /**
     * Occurs when a provider is not licensed for the member's state.
     */
    PROVIDER_NOT_LICENSED_FOR_MEMBER_STATE,
    /**
     * The Health Plan is not available or not found.
     */
    HEALTH_PLAN_NOT_FOUND,
    /**
     * Access to the waiting room was denied.
     */
    WAITING_ROOM_ACCESS_DENIED,
    /**
     * The user is already active in a conference or engagement and cannot perform the desired action (i.e. get next visit).
     */
    ENG_USER_ALREADY_ACTIVE,
    /**
     * The provider asked if there are any more patients in their waiting room, and there were none.
     */
    NO_PATIENTS_WAITING,
    /**
     * Indicates that there was a failure in communication with the media provider (i.e. Vidyo).
     */
    ENG_VIDYO_FAILURE,
    /**
     * The Engagement for which engagement status is requested could not be found.
     */
    ENG_NOT_FOUND,
    /**
     * The user performing the operation is not correct initiator (doctor) of the Engagement.
     */
    ENG_INITIATOR_MISMATCH,
    /**
     * The engagement disposition provided by the provider/initiator of the engagement was invalid.
     */
    ENG_INVALID_DISPOSITION,
    /**
     * The Engagement for which engagement status is requested is expired but could still be retrieved.
     */
    ENG_EXPIRED,
    /**
     * A generic failure in engagement processing.
     */
    ENG_GENERIC_FAILURE,
    /**
     * Indicates that multiple video users are not enabled and one is already invited to a particular engagement. If they call again, they
     * will get this error.
     */
    ENG_MULTI_WAY_VIDEO_NOT_ENABLED,
    /**
     * Too many video invites were sent for the engagement.
     */
    ENG_TOO_MANY_VIDEO_INVITES,
    /**
     * The engagement could not be scheduled.
     */
    ENG_SCHEDULING_FAILURE,
    /**
     * The attachment could not be found.
     */
    ATTACHMENT_NOT_FOUND,
    /**
     * An error occurred reading the attachment.
     */
    ATTACHMENT_READ_ERROR,
    DEPENDENT_NOT_FOUND,
    /**
     * No specialties are available for an on-demand engagement.
     */
    ONDEMAND_SPECIALTY_NOT_FOUND,
    /**
     * The disclaimer was not supplied for visit consumers.
     */
    PRIVACY_DISCLAIMER_MISSING,
    /**
     * Something is wrong with the credit card information provided.
     */
    CREDIT_CARD_VALIDATION_ERROR,
    /**
     * The credit card was denied.
     */
    CREDIT_CARD_DECLINED_ERROR,
    /**
     * The CVV was provided, but incorrect.
     */
    CREDIT_CARD_INCORRECT_CVV,
    /**
     * The zip was provided, but incorrect.
     */
    CREDIT_CARD_INVALID_ZIP,
    /**
     * State residency verification on consumer state failed.
     */
    CREDIT_CARD_RESIDENCY_CHECK_FAILED,
    MATCHMAKER_INVALID_STATE,
    MATCHMAKER_NO_TICKET_AVAILABLE,
    /**
    * The virus scan failed.
    */
    FILE_VIRUS_SCAN_FAILED,
    /**
    * The file type is invalid.
    */
    FILE_TYPE_INVALID,
    /**
    * There was an error reading the file.
    */
    FILE_READ_ERROR,
    ESTIMATED_COST_CALCULATION_FAILED,
    /**
     * Waiting room has had too many callbacks already.
     */
    WR_COUNT_PAST_VIDEO_CALLBACK_THRESHOLD,
    /**
     * Some error occurred processing the request or creating the response.
     */
    RUNTIME_EXCEPTION,
    /**
     * Keep new constants after this one. Inserting a constant between existing ones shifts the
     * ordinal() of every constant that follows it.
     */
    GENERIC_EXCEPTION
}
