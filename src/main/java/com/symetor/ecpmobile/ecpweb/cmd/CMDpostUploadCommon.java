/*
 * Adds nothing of its own: every call runs CMDpostUpload's upload and watchdog flow.
 */
package com.symetor.ecpmobile.ecpweb.cmd;

public class CMDpostUploadCommon extends CMDpostUpload {
}
