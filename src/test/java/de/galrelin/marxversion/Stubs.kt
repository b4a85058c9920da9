package de.galrelin.marxversion

import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL

/** Starts the two server stand-ins of stubs/ once per JVM (as `java stubs/X.java PORT …`
 *  subprocesses) and points the app at them through omm.community / omm.matrix. */
object Stubs {
    const val REG = "qrOhKJClHO5lW.ny" // the registration token AppVm registers with

    fun start() = started
    private val started by lazy {
        // Robolectric's sandbox may load this object again; the properties say it already ran.
        if (System.getProperty("omm.matrix") == null) {
            System.setProperty("omm.community", "http://127.0.0.1:" + launch("CommunityStub.java"))
            System.setProperty("omm.matrix", "http://127.0.0.1:" + launch("MatrixStub.java", REG))
        }
    }

    private fun launch(file: String, vararg args: String): Int {
        // This asks the OS for a free port, then closes the socket so the stub can bind it.
        val port = ServerSocket(0).use { it.localPort }
        val java = File(System.getProperty("java.home"), "bin/java").path
        val p = ProcessBuilder(java, "stubs/$file", "$port", *args).inheritIO().start()
        // The stub is killed when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        // The single-file launch compiles first; wait until the server answers at all.
        repeat(300) {
            // Any HTTP status means the server is up, and only a connection failure counts as not
            // yet.
            if (runCatching { (URL("http://127.0.0.1:$port/").openConnection() as HttpURLConnection).responseCode }.isSuccess) return port
            Thread.sleep(100)
        }
        error("$file did not start")
    }
}
