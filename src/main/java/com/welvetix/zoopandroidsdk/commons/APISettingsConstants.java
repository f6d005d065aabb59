/*
 * Defines the integer identifiers of the API parameters and one String suffix as interface
 * constants. These are implicitly public, static and final, and any implementing class can use
 * them unqualified. Banner comments group them by topic, but values do not follow that grouping,
 * so a neighbour's value says nothing about a new one. In the shown code,
 * ZoopURL_ZoopApiSettingsEndpointWithSellerId is the one passed to Extras.getURL, by
 * APIParameters.updateAPIParameters.
 */
package com.welvetix.zoopandroidsdk.commons;

/**
 * Identifiers of the API parameters.
 */

public interface APISettingsConstants
{
    /**************************************************************************
     *  GENERAL - SPECIAL CASES
     **************************************************************************/
    
    public static final String ZoopSignatureDataSuffix                          = "SD"; 

    public static final int ForceTLIInitializationViaAPIParametersOnceInClient  = 878241;

    public static final int ForceCheckInitializationParametersOnServer          = 878242;
    
    /**
     * This value and the next sit beside 878241 to 878243 in the source but are numerically next
     * to the terminal manager block starting at 878483.
     */
    public static final int ICCData_RemoveF912ApplicationPreferredName          = 878481;
    
    public static final int TLI_FixMCCWithLeftPaddingZeros                      = 878482;
    
    
    
    /************************************************************
     * ZOOP URLS - PARAMETERS                                  
     */
    
    public static final int SendFixedTrack2CardNumberSizeOf16DigitsInsteadOfRealSize      = 878243;
    
    /**
     * A URL id and its queue period take consecutive values 878244 and 878245.
     */
    public static final int ZoopURL_SendAdviceDeniedOfflineURL = 878244;
    public static final int ZoopURL_SendAdviceDeniedOfflineQueuePeriod =   878245;
    

    
    /************************************************************************************************************
     * GENERAL PARAMETERS                                                                                        *
     *************************************************************************************************************/

    public static final int ZoopLog_SendViaWIFIOnly = 878251;
    public static final int ZoopApp_AppMenuJSONObject = 878252;
    public static final int ZoopApp_jsonStringSeller = 878253;
    

    
    /************************************************************************************************************
     *      RECEIPT PARAMETERS                                                                                   *
     *************************************************************************************************************/

    public static final int Receipt_UseGlobalPaymentsReceipt =  878246;
    public static final int Receipt_ShowReceiptLogoOnGPReceipt =  878247;

    
    
    /************************************************************************************************************
     *      LOGGING PARAMETERS                                                                                   *
     *************************************************************************************************************/

    public static final int Log_sendEachXTransactionsTimerIntervalInSeconds       = 878249;
    /**
     * Source order does not follow value here: 878249 is declared before 878248.
     */
    public static final int Log_sendAlwaysTimerIntervalInSeconds       = 878248;

    
    
    /************************************************************************************************************
     *      NETWORK CONNECTION PARAMETERS                                                                      *
     *************************************************************************************************************/
    
    public static final int ExceptionForSSLPeerUnverifiedExceptionErrorMessage = 878201;


    
    /**************************************************************************
     *  PAYMENT TYPE PARAMETERS
     **************************************************************************/
    
    public static final int PaymentType_showCreditWithInstallments = 878163;
    public static final int PaymentType_UsernamesToRemoveRegex = 878164;

    
    
    /**************************************************************************
     *  ZOOP CHECKOUT USERNAMES PARAMETERS
     **************************************************************************/

    public static final int ZoopCheckout_TestUsernamesPublicKeyMagic = 878165;
    public static final int ZoopCheckout_StagingUsernamesPublicKeyMagic = 878166;
    

    
    /**************************************************************************
     * GENERAL 'OTHERS'
     **************************************************************************/

    public static final int ZoopCheckout_AdditionalLoggedInString = 878240;

    public static final int ZoopCheckout_AlternateServerSuffixRegex = 878239;

    public static final int  HTTPErrorStatusMessagesPrefixes = 878461;

    /**
     * The only int in this interface outside the 878000 range.
     */
    public static final int  BC_ResultMessage = 1054;

    
    
    /*************************************************************************
     * PAYMENTS RELATED PARAMETERS
     **************************************************************************/
    
    public static final int Payment_MinimumInstallmentAmount = 878192;
    /**
     * Placed under the payments banner together with 878190 and 878191, which are declared after
     * it.
     */
    public static final int PANEncryption_Use19Digit3FirstOpenPrefix              = 878193;
    public static final int TerminalTransaction_GoOnChip_AllowSendingDuplicateRequiredEmvTagsParameters = 878190;
    public static final int TerminalTransaction_GoOnChip_AllowSendingDuplicateOptionalEmvTagsParameters = 878191;
    

    /*************************************************************************
     * QUEUE AND TERMINAL PARAMETERS
     **************************************************************************/

    public static final int ZoopQueue_SleepBetweenEachCicleInSeconds                  = 878194;
    /**
     * Its companion PPProcessing_TimeoutInSeconds, 878203, is declared under the timeout banner
     * further down.
     */
    public static final int PPProcessing_TimeoutWarningInSeconds                       = 878204;
    public static final int ZoopTerminal_NumberOfCommitRetries                        = 878195;
    /**
     * Three ZoopURL ids, 878196 to 878198, declared under the queue banner.
     */
    public static final int ZoopURL_RetrieveReceiptEndpoint = 878196;
    public static final int ZoopURL_2PCRollbackRequestQueuePeriod =  878197;
    public static final int ZoopURL_LoggingURL =  878198;
    


    /************************************************************************************************************
     *      TRANSACTIONS AND PAYMENT PARAMETERS                                                                      *
     *************************************************************************************************************/

    public static final int  Charge_UseExtraSaleInformation          = 878476;
    
    /**
     * Along with 282 and the next three lines, this makes five consecutive ids, 878476 to 878480,
     * one per aspect of the extra sale information field.
     */
    public static final int   Charge_LabelToUseExtraSaleInformationField       = 878477;
    
    public static final int   Charge_HintToUseExtraSaleInformationField = 878478;
    
    public static final int   Charge_IsExtraSaleInformationFieldMandatory       = 878479;
    
    public static final int   Charge_RegexToValidateExtraSaleInformationField = 878480;
    
    /**
     * 878236 to 878238 form one consecutive run across these three AutoRetryTransaction ids.
     */
    public static final int AutoRetryTransaction_TerminalDisplayMessage = 878236;
    
    public static final int AutoRetryTransaction_AppDisplayMessage = 878237;
    
    public static final int AutoRetryTransaction_AppDisplayComment = 878238;
    
    
    
    /************************************************************
     * TERMINAL DISPLAY MESSAGE PARAMETERS                       
     */
    public static final int TerminalDisplayMessage_RetrivingTerminalInformation = 878175;
    public static final int TerminalDisplayMessage_Configuring_Terminal = 878176;
    /**
     * These PaymentType ids sit under the display message banner, while
     * PaymentType_showCreditWithInstallments is 878163 in its own group.
     */
    public static final int PaymentType_showCredit = 878177;
    public static final int PaymentType_showDebit = 878178;
    
    public static final int ZoopCheckout_ValidUserStatusToLogin = 878180;
    /**
     * The display id, 878182, is declared before the in-application id, 878181, with the same
     * suffix.
     */
    public static final int TerminalDisplayMessage_CommitingTransaction = 878182;
    public static final int TerminalMessageInApplication_CommitingTransaction = 878181;
    /**
     * No constant in this interface takes 878183.
     */
    public static final int TerminalMessageInApplication_ChipError_FallbackToMagstripe =   878184;
    public static final int ZoopCheckout_ListTransactionsForSellerEndpoint = 878185;
    


    /************************************************************************************************************
    *  NETWORK MESSAGE PARAMETERS                                                                      *
    *************************************************************************************************************/
    
    public static final int TerminalDisplayMessage_Network_error = 878173;
    public static final int TerminalDisplayMessage_Network_error_remove_card = 878174;
    public static final int  TerminalMessageInApplication_searchingTerminal = 878167;
    public static final int TerminalMessageInApplication_terminalSelected = 878168;
    public static final int TerminalMessageInApplication_selectZoopTerminal  = 878169;
    public static final int TerminalMessageInApplication_registering_zoop_terminal = 878170;
    public static final int TerminalMessageInApplication_zoop_terminal_registered =  878171;
    public static final int TerminalMessageInApplication_connecting_to_zoop_terminal = 878172;

    
    /************************************************************************************************************
     *      CHARGE TYPE LABELS AND PURCHASE PARAMETERS                                                         *
     *************************************************************************************************************/

    public static final int ChargeTypeLabels_credit = 878220;

    public static final int ZoopCheckout_PurchaseZoopTerminal_EnableButton = 878214;
    public static final int ZoopCheckout_PurchaseZoopTerminal_URLToPurchase = 878215;
    /**
     * ExplanationTextWhenDisabled is 878217 and WhenEnabled 878216, so values run opposite to
     * source order.
     */
    public static final int ZoopCheckout_PurchaseZoopTerminal_ExplanationTextWhenDisabled =  878217;
    public static final int ZoopCheckout_PurchaseZoopTerminal_ExplanationTextWhenEnabled = 878216;
    
    public static final int ZoopTerminal_UnidentifiedBrand = 878218;
    
    public static final int ChargeTypeLabels_creditWithInstallments = 878222;

    public static final int ChargeTypeLabels_debit = 878221;
        
    public static final int ChargeTypeLabels_allCards = 878223;

    public static final int GlobalPayments_ResponseCodePrefix = 878224;

    public static final int TransactionNotAuthorized_GeneralPrefixExplanationMessage = 878225;

    /**
     * First of nine consecutive SecondGenerateACTags ids, 878226 to 878234.
     */
    public static final int SecondGenerateACTags_TableLoadRequiredSecondGenEmvTagsParameters = 878226;
    public static final int SecondGenerateACTags_TableLoadOptionalSecondGenEmvTagsParameters = 878227;
    public static final int SecondGenerateACTags_StartGoOnChipPutRequiredSecondGenEmvTagsParameters = 878228;
    public static final int SecondGenerateACTags_StartGoOnChipPutOptionalSecondGenEmvTagsParameters = 878229;
    public static final int SecondGenerateACTags_PassStandardMandatoryTagsToFinishChip = 878230;
    public static final int SecondGenerateACTags_PassStandardOptionalTagsToFinishChip = 878231;
    public static final int SecondGenerateACTags_UseDummyFinishChip = 878232;
    public static final int SecondGenerateACTags_AlternativeFinishChipMandatoryTags = 878233;
    public static final int SecondGenerateACTags_AlternativeFinishChipOptionalTags = 878234;

    /**
     * Follows the SecondGenerateACTags run directly with 878235.
     */
    public static final int NumberOfTransactionPhaseOneRetries = 878235;

    public static final int TerminalDisplayMessage_idleMessage = 878468;

    //Regex of the seller statuses that are accepted
    public static final int ZoopCheckout_RegexAcceptedSellerStatuses = 878219;
    
    /**
     * Timeout messages come in warning/final pairs: 878205 and 878206 for void, and 878207 and
     * 878208 for payment.
     */
    public static final int PPProcessing_VoidTransactionTimeoutWarningMessage = 878205;
    public static final int  PPProcessing_VoidTransactionTimeoutMessage = 878206;
    
    public static final int PPProcessing_PaymentTransactionTimeoutWarningMessage = 878207;
    public static final int  PPProcessing_PaymentTransactionTimeoutMessage = 878208;
    
    public static final int TerminalMessageInApplication_connected_to_zoop_terminal = 878209;
    
    public static final int TerminalMessageInApplication_InsertOrSwipeCardToVoidTransaction = 878210;
    
    public static final int TerminalMessageInApplication_CardReadError_RemoveCardAndTryAgain = 878211;
    public static final int TerminalDisplayMessage_CardReadError_RemoveCardAndTryAgain = 878212;
    
    public static final int TerminalDisplayMessage_CardReadError_TryAgain = 878213;


    
    /************************************************************************************************************
    *       PIN, INITIALIZATION AND WAIT MESSAGES                                                               *
    *************************************************************************************************************/

    public static final int TerminalDisplayMessage_GetPINLine1 = 878186;
    /**
     * The two PIN lines are separate ids, 878186 and 878187.
     */
    public static final int TerminalDisplayMessage_GetPINLine2 = 878187;
    public static final int TerminalMessageInApplication_InitializationPercentageProgressText = 878188;
    public static final int TerminalDisplayMessage_InitializationInProgressLine1 = 878189;
    public static final int TerminalDisplayMessage_Wait = 878199;
    public static final int TerminalMessageInApplication_Wait = 878200;
    public static final int TerminalMessageInApplication_Connected = 878202;
    
    
    /************************************************************************************************************
    *       TERMINAL MANAGER PARAMETERS                                                                   *
    *************************************************************************************************************/
    public static final int TerminalListManager_DefaultInterfaceTypes = 878483;
    /**
     * Continues the terminal manager run, 878483 to 878488.
     */
    public static final int TerminalListManager_DeniedInterfaceTypes = 878484;
    public static final int TerminalListManager_AcceptedUSBVendorIds = 878485;
    public static final int TerminalListManager_AcceptedUSBProductIds = 878486;
    public static final int TerminalListManager_NumberOfOnOffDiscoveryAttempts = 878487;
    public static final int TerminalListManager_secondsBetweenDiscoveryOnOffAttempts = 878488;
    
    
    /************************************************************************************************************
     *      TERMINAL MONITOR INTERFACE   - PARAMETERS                                                               *
     *************************************************************************************************************/
    public static final int TerminalMessageInApplication_InsertOrSwipeCardMessage = 878489;
    
    public static final int TerminalMessageInApplication_Processing = 878462;
    
    public static final int TerminalMessageInApplication_Retry_connecting_to_zoop_terminal = 878463;
    
    /**
     * No constant here takes 878490, which lies between this value and 878489.
     */
    public static final int TerminalDisplayMessage_WaitProcessingVoidTransaction = 878491;
    
    
    /************************************************************************************************************
     *          ZOOP CHECKOUT INSTALLATION PROCESS                                                    *
     *************************************************************************************************************/        

    public static final int  ZoopCheckout_ActivateWizardOnStartup = 878464;
    
    public static final int  ZoopCheckout_CouldNotConfigureZoopTerminal = 878459;
    
    
    /************************************************************************************************************
     *          SESSION PARAMETERS
     *************************************************************************************************************/        

    public static final int  ZoopSession_UFUURLPrefix = 878465;
    
    public static final int  ZoopSession_URLReplacingTargetServer = 878466;
    
    
    /************************************************************************************************************
     *          TRANSACTION RESULT CODES
     *************************************************************************************************************/        

    public static final int  ZoopCheckout_RegexAcceptedTransactionStatuses = 878460;
    
    public static final int  ZoopAPI_ErrMsg = 878457;
    
    /**
     * Two read retry limits with consecutive ids 878455 and 878456.
     */
    public static final int  ReadCard_NumberOfMaximumReadRetries = 878455;
    public static final int  ReadCard_NumberOfMaximumReadRetriesBeforeShowingFallback = 878456;
    
    public static final int  ProcessChipCard_EMVTerminalRiskManagement = 878458;
    
    /************************************************************************************************************
     *      TIMEOUT PARAMETERS COMMONS                                                                                  *
     *************************************************************************************************************/        

    public static final int PPProcessing_TimeoutInSeconds = 878203;
    public static final int BluetoothConnectTimeoutInSeconds                     = 878179;
    
    /**
     * Used by updateAPIParameters. The template it resolves to must contain MARKETPLACE_ID,
     * CUSTOMER_ID and LAST_UPDATE, because those placeholders are replaced there.
     */
    public static final int ZoopURL_ZoopApiSettingsEndpointWithSellerId = 878250;
    
    
    /************************************************************************************************************
     *      METRICS AND POLICY PARAMETERS                                                                        *
     *************************************************************************************************************/
    public static final int AppPermission_CanSendTransactionsWithoutGPSPermission      = 878472;
          
    /**
     * Three message ids in the consecutive range 878469 to 878471.
     */
    public static final int ZoopMessage_TransactionApproved        = 878469;
    public static final int ZoopMessage_RemoveCard                 = 878470;
    public static final int ZoopMessage_NotAuthorized              = 878471;

    public static final int BCErrorCodesThatWillAllowMagtripeFallback        = 878467;

    public static final int ZoopAPI_putTerminalInPowerSavingMode = 878473;
    
    /**
     * Flag and its seconds value hold consecutive ids, 878474 and 878475.
     */
    public static final int  ZoopMessage_showIdleMessageAfterEndOfTransaction = 878474;
    
    public static final int  ZoopMessage_timeToShowIdleMessageAfterEndOfTransactionInSeconds = 878475; 
    
}
