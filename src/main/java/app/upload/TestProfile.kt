/*
 * Sizes each test in bytes using binary units, where KB is 1024 and MB is 1,048,576.
 */
package app.upload

private const val KB = 1024
private const val MB = 1024 * KB

/**
 * Byte counts of each test size: download first, upload second, as most names give them ("THREE_ONE"
 * downloads 3 MB and uploads 1 MB). Every count is a whole number of UploadTester.chunkSize chunks.
 */
enum class TestProfile(private val downloadByteCount: Int, private val uploadByteCount: Int) {
    MICRO_TEST(256 * KB, 128 * KB),
    SMALL_TEST(MB, 512 * KB),
    MEDIUM_TEST(2 * MB, MB),
    MEDIUM_LARGE_TEST(5 * MB, 2 * MB),
    THREE_ONE(3 * MB, MB),
    LARGE_TEST(10 * MB, 5 * MB),
    HUGE_TEST(20 * MB, 10 * MB),
    CONTINUOUS_TEST(50 * MB, 25 * MB),
    MASSIVE_TEST2010(20 * MB, 10 * MB),
    MASSIVE_TEST3015(30 * MB, 15 * MB),
    MASSIVE_TEST5025(50 * MB, 25 * MB),
    MASSIVE_TEST205(20 * MB, 5 * MB),
    MASSIVE_TEST305(30 * MB, 5 * MB),
    MASSIVE_TEST505(50 * MB, 5 * MB),
    MASSIVE_TEST3010(30 * MB, 10 * MB),
    MASSIVE_TEST5010(50 * MB, 10 * MB),
    NR_NSA_TEST_10_1(10 * MB, MB),
    NR_NSA_TEST_20_1(20 * MB, MB),
    NR_NSA_TEST_30_1(30 * MB, MB),
    NR_NSA_TEST_50_1(50 * MB, MB),
    CONTINUOUS_TEST_100_50(100 * MB, 50 * MB),
    CONTINUOUS_TEST_1000_50(1000 * MB, 50 * MB),
    TWO_TWO(2 * MB, 2 * MB),
    FIVE_TWO(5 * MB, 2 * MB),
    TEN_TWO(10 * MB, 2 * MB),
    FIVE_FIVE(5 * MB, 5 * MB),
    TEN_TEN(10 * MB, 10 * MB);

    /** The name of the file a download of this size fetches, such as "3MB.bin". */
    fun getDownloadUrl(): String =
        if (downloadByteCount < MB) "${downloadByteCount / KB}KB.bin" else "${downloadByteCount / MB}MB.bin"

    fun getUploadByteCount(): Int = uploadByteCount

    fun getDownloadByteCount(): Int = downloadByteCount
}
