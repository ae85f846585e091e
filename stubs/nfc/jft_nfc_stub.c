/*
 * Stand-in for the native device SDK libJftNfcSdk_V2_0 (cn.hy.android.sdk.jft.nfc.Api), for runs and
 * tests only. No card is read: each Tag id stands for one simulated chip held in this library.
 * Card number = upper-case hex of the Tag id (e.g. id 33 00 00 20 10 00 00 01 = "3300002010000001");
 * a new chip has balance 0 and counter 0. Integers are big-endian; mac(T, counter, amount, cardNo) =
 * FNV-1a 32 over T, counter(2), amount(4), the card number's bytes. Chip messages (content posted
 * as hex): T(1) counter(2) balance(4) amount(4) mac(4) cardNo; T = 'Q' query (amount 0), 'L' load
 * request, 'W' written / 'F' write failed (notify). Server answers (base.rv): t(1) amount(4)
 * mac(t, counter of the request, amount, cardNo)(4), 'q' = amount waiting followed by the card's
 * serial (magicNo, the cardSeriNo of wallet top-ups), 'l' = amount to credit.
 * canLoad = min(waiting, 100000 - balance); the chip loads canLoad whatever amount Api passes.
 * EncryptPwd is hex of the pin's bytes XORed with a fixed key: an encoding, not a cipher.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define MAX_BALANCE 100000
#define MAX_RECORDS 10

typedef struct {
	unsigned char id[16];
	int idlen;
	char cardNo[33], serial[33];		/* serial: as the last query answer named it */
	int balance, counter, loadable, asked, nrec;
	char rec[MAX_RECORDS][64];
} Chip;

static Chip chips[32];
static int nchips = 0;
static Chip *cur = NULL;
static jobject curDep = NULL;

static unsigned mac(int t, int counter, int amount, const char *cardNo) {
	unsigned char head[7] = {(unsigned char) t, counter >> 8, counter, amount >> 24, amount >> 16, amount >> 8, amount};
	unsigned h = 2166136261u;
	for (int i = 0; i < 7; i++) h = (h ^ head[i]) * 16777619u;
	for (const char *p = cardNo; *p; p++) h = (h ^ (unsigned char) *p) * 16777619u;
	return h;
}

static void put32(unsigned char *p, unsigned v) { p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v; }
static unsigned get32(const unsigned char *p) { return (unsigned) p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3]; }

static jbyteArray bytes(JNIEnv *env, const unsigned char *b, int n) {
	jbyteArray a = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) b);
	return a;
}

/* status 0 (failure) followed by the code shown in errInfo */
static jbyteArray fail(JNIEnv *env, int code) {
	unsigned char b[2] = {0, (unsigned char) code};
	return bytes(env, b, 2);
}

/* status byte, then the chip message of type t */
static jbyteArray message(JNIEnv *env, int status, int t, int amount) {
	unsigned char b[64];
	int n = (int) strlen(cur->cardNo);
	b[0] = status; b[1] = t; b[2] = cur->counter >> 8; b[3] = cur->counter;
	put32(b + 4, cur->balance); put32(b + 8, amount); put32(b + 12, mac(t, cur->counter, amount, cur->cardNo));
	memcpy(b + 16, cur->cardNo, n);
	return bytes(env, b, 16 + n);
}

/* the server's answer: t, amount, mac over this chip's counter and number, then tail (up to 32
   bytes) kept in cur->serial; the amount, or -1 */
static int answer(JNIEnv *env, jbyteArray recv, int t, int tail) {
	unsigned char b[9 + 32];
	int n = recv == NULL ? 0 : (*env)->GetArrayLength(env, recv);
	if (cur == NULL || n - 9 < (tail ? 1 : 0) || n - 9 > (tail ? 32 : 0)) return -1;
	(*env)->GetByteArrayRegion(env, recv, 0, n, (jbyte *) b);
	int amount = (int) get32(b + 1);
	if (b[0] != t || amount < 0 || get32(b + 5) != mac(t, cur->counter, amount, cur->cardNo)) return -1;
	if (tail) {
		memcpy(cur->serial, b + 9, n - 9);
		cur->serial[n - 9] = 0;
	}
	return amount;
}

static void setInt(JNIEnv *env, jobject o, const char *name, int v) {
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"), v);
}

static void setStr(JNIEnv *env, jobject o, const char *name, const char *v) {
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Ljava/lang/String;");
	(*env)->SetObjectField(env, o, f, (*env)->NewStringUTF(env, v));
}

JNIEXPORT jboolean JNICALL Java_cn_hy_android_sdk_jft_nfc_Api_ApiInit(JNIEnv *env, jclass c, jstring appId, jobject ctx) {
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_cn_hy_android_sdk_jft_nfc_Api_ApiUnInit(JNIEnv *env, jclass c) {
	if (curDep != NULL) (*env)->DeleteGlobalRef(env, curDep);
	curDep = NULL;
	cur = NULL;
}

/* ctx is the connected IsoDep; the chip is chosen by IsoDep.getTag().getId() */
JNIEXPORT jboolean JNICALL Java_cn_hy_android_sdk_jft_nfc_Api_NfcInit(JNIEnv *env, jclass c, jobject isoDep) {
	if (isoDep == NULL) return JNI_FALSE;
	jmethodID getTag = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, isoDep), "getTag", "()Landroid/nfc/Tag;");
	jobject tag = getTag ? (*env)->CallObjectMethod(env, isoDep, getTag) : NULL;
	jmethodID getId = tag ? (*env)->GetMethodID(env, (*env)->GetObjectClass(env, tag), "getId", "()[B") : NULL;
	jbyteArray id = getId ? (*env)->CallObjectMethod(env, tag, getId) : NULL;
	if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
	int n = id ? (*env)->GetArrayLength(env, id) : 0;
	if (n < 1 || n > 16) return JNI_FALSE;
	unsigned char b[16];
	(*env)->GetByteArrayRegion(env, id, 0, n, (jbyte *) b);
	Chip *chip = NULL;
	for (int i = 0; i < nchips && chip == NULL; i++)
		if (chips[i].idlen == n && memcmp(chips[i].id, b, n) == 0) chip = &chips[i];
	if (chip == NULL) {
		if (nchips == (int) (sizeof chips / sizeof chips[0])) return JNI_FALSE;
		chip = &chips[nchips++];
		memcpy(chip->id, b, n);
		chip->idlen = n;
		for (int i = 0; i < n; i++) sprintf(chip->cardNo + 2 * i, "%02X", b[i]);
	}
	chip->loadable = chip->asked = 0;
	Java_cn_hy_android_sdk_jft_nfc_Api_ApiUnInit(env, c);
	curDep = (*env)->NewGlobalRef(env, isoDep);
	cur = chip;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_cn_hy_android_sdk_jft_nfc_Api_NfcBaseInfo(JNIEnv *env, jclass c, jobject result, jint isBaseInfo) {
	if (cur == NULL) {
		setStr(env, result, "errInfo", "未寻卡");
		return JNI_FALSE;
	}
	setStr(env, result, "cardNo", cur->cardNo);
	setInt(env, result, "balance", cur->balance);
	jobjectArray recs = (*env)->NewObjectArray(env, cur->nrec, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < cur->nrec; i++) (*env)->SetObjectArrayElement(env, recs, i, (*env)->NewStringUTF(env, cur->rec[i]));
	(*env)->SetObjectField(env, result, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, result), "lastOperRecords", "[Ljava/lang/String;"), recs);
	setInt(env, result, "lastOperRecordNums", cur->nrec);
	return JNI_TRUE;
}

JNIEXPORT jbyteArray JNICALL Java_cn_hy_android_sdk_jft_nfc_Api_NfcGetQueryLoadReq(JNIEnv *env, jclass c, jint loadAmount) {
	return cur == NULL ? fail(env, 1) : message(env, 1, 'Q', 0);
}

JNIEXPORT jboolean JNICALL Java_cn_hy_android_sdk_jft_nfc_Api_NfcGetQueryLoadRecv(JNIEnv *env, jclass c, jbyteArray recvMsg, jobject result) {
	int waiting = answer(env, recvMsg, 'q', 1);
	if (waiting < 0) {
		setStr(env, result, "errInfo", "待圈存信息校验失败");
		return JNI_FALSE;
	}
	int room = MAX_BALANCE - cur->balance;
	cur->loadable = waiting < room ? waiting : (room > 0 ? room : 0);
	setInt(env, result, "balance", cur->balance);
	setInt(env, result, "needLoad", waiting);
	setInt(env, result, "canLoad", cur->loadable);
	setStr(env, result, "magicNo", cur->serial);
	return JNI_TRUE;
}

/* asks to load what the last verified query allows (the int argument is not used) */
JNIEXPORT jbyteArray JNICALL Java_cn_hy_android_sdk_jft_nfc_Api_NfcLoadExecReq(JNIEnv *env, jclass c, jint loadAmount) {
	if (cur == NULL) return fail(env, 1);
	if (cur->loadable <= 0) return fail(env, 2);
	cur->asked = cur->loadable;
	return message(env, 1, 'L', cur->asked);
}

/* credits the chip when the answer's mac fits; status 2 ('F') when the card has left the field */
JNIEXPORT jbyteArray JNICALL Java_cn_hy_android_sdk_jft_nfc_Api_NfcLoadExecRecv(JNIEnv *env, jclass c, jbyteArray recvMsg, jobject result) {
	if (cur == NULL || cur->asked <= 0) return fail(env, 2);
	if (answer(env, recvMsg, 'l', 0) != cur->asked) return fail(env, 3);
	int amount = cur->asked;
	cur->asked = cur->loadable = 0;
	jmethodID isConnected = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, curDep), "isConnected", "()Z");
	if (!(*env)->CallBooleanMethod(env, curDep, isConnected)) return message(env, 2, 'F', amount);
	cur->balance += amount;
	cur->counter = (cur->counter + 1) & 0xFFFF;
	time_t now = time(NULL);
	struct tm *t = localtime(&now);
	memmove(cur->rec[1], cur->rec[0], sizeof cur->rec[0] * (MAX_RECORDS - 1));
	snprintf(cur->rec[0], sizeof cur->rec[0], "%d,%04d-%02d-%02d %02d:%02d:%02d,充值,%d.%02d", cur->counter, t->tm_year + 1900,
			t->tm_mon + 1, t->tm_mday, t->tm_hour, t->tm_min, t->tm_sec, amount / 100, amount % 100);
	if (cur->nrec < MAX_RECORDS) cur->nrec++;
	setInt(env, result, "balance", cur->balance);
	return message(env, 1, 'W', amount);
}

JNIEXPORT jstring JNICALL Java_cn_hy_android_sdk_jft_nfc_Api_EncryptPwd(JNIEnv *env, jclass c, jstring pin) {
	static const char key[] = "JftNfcSdkStub";
	if (pin == NULL) return NULL;
	const char *s = (*env)->GetStringUTFChars(env, pin, NULL);
	size_t n = strlen(s);
	char out[2 * n + 1];
	for (size_t i = 0; i < n; i++) sprintf(out + 2 * i, "%02X", (unsigned char) (s[i] ^ key[i % (sizeof key - 1)]));
	out[2 * n] = 0;
	(*env)->ReleaseStringUTFChars(env, pin, s);
	return (*env)->NewStringUTF(env, out);
}
