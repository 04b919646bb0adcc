// Stand-in for the EZVIZ SDK's register answer (com.hikvision.shipin7sdk.bean.resp.RegisterRespInfo): given by
// EzvizCloud.register when the account was made (null otherwise); EZVIZConfirmPWD only tells the two apart.
package com.hikvision.shipin7sdk.bean.resp;

public class RegisterRespInfo {
}
