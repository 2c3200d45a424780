/*
 * Shows a live back-camera feed with a centred guide frame and a help strip, and hands decoded
 * barcode text to a callback. Until camera permission is granted, it renders only a notice with a
 * retry button, and none of the camera state is created. Once permission is granted, CameraX sends
 * frames on one background executor to a single ML Kit scanner, and the results pass through
 * FiltroLecturas before onCodigo is called. The executor, the scanner and the bound camera are
 * released together when the composable leaves composition.
 */
package ar.com.beltafen.go.ui.comun

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.Executors

val IconoEscaner: ImageVector = Icons.Default.PhotoCamera

/**
 * Limits the scanner to these nine formats. crearLector passes them as the first element plus the
 * rest because the builder takes one format followed by a vararg.
 */
private val FORMATOS_ACEPTADOS = intArrayOf(
    Barcode.FORMAT_EAN_13,
    Barcode.FORMAT_EAN_8,
    Barcode.FORMAT_UPC_A,
    Barcode.FORMAT_UPC_E,
    Barcode.FORMAT_CODE_128,
    Barcode.FORMAT_CODE_39,
    Barcode.FORMAT_CODE_93,
    Barcode.FORMAT_QR_CODE,
    Barcode.FORMAT_DATA_MATRIX,
)

/**
 * Escáner de códigos con la cámara trasera. Si falta el permiso de la cámara,
 * lo pide y muestra un aviso en lugar del visor.
 */
@Composable
fun EscanerCodigo(
    modifier: Modifier = Modifier,
    continuo: Boolean = false,
    onCodigo: (String) -> Unit,
    onCerrar: (() -> Unit)? = null,
    ayuda: String = "Apuntá al código de barras",
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // The analyzer lambda is built only once, inside the AndroidView factory. Reading through this
    // updated state makes it call the onCodigo from the latest recomposition instead of the one
    // captured at creation.
    val onCodigoActual by rememberUpdatedState(onCodigo)

    // Checked once at first composition; after that it changes only through the permission
    // launcher's result.
    var permiso by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED
        )
    }
    val launcherPermiso = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { otorgado -> permiso = otorgado }

    // Keyed on Unit, so the system prompt opens by itself only on the first composition; later
    // requests go through the button below.
    LaunchedEffect(Unit) {
        if (!permiso) launcherPermiso.launch(Manifest.permission.CAMERA)
    }

    if (!permiso) {
        // sin permiso: lo decimos en vez de dejar el cuadro en negro
        Column(
            modifier
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.85f))
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "Para leer códigos hace falta el permiso de la cámara.",
                color = Color.White,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(10.dp))
            TextButton(onClick = { launcherPermiso.launch(Manifest.permission.CAMERA) }) {
                Text("Dar permiso", color = Color.White)
            }
            if (onCerrar != null) {
                TextButton(onClick = onCerrar) { Text("Ingresar a mano", color = Color.White) }
            }
        }
        // Returning here skips every remember below, so the executor, scanner and filter are
        // created only after permission is granted.
        return
    }

    val executor = remember { Executors.newSingleThreadExecutor() }
    // un solo lector, reusado en cada cuadro
    val lector = remember { crearLector() }
    // Built with the continuo flag. The analyzer reads its terminado flag to drop frames, and
    // procesar returns a value to report, with null meaning there is nothing to report.
    val filtro = remember { FiltroLecturas(continuo) }
    // Held in state so onDispose can unbind the camera; it stays null until the provider future
    // completes.
    var cameraProvider by remember {
        mutableStateOf<androidx.camera.lifecycle.ProcessCameraProvider?>(null)
    }

    DisposableEffect(Unit) {
        // Unbinding comes first so no new frames reach the analyzer, then the executor stops, then
        // the scanner closes. unbindAll is wrapped so that an exception from it doesn't stop the
        // executor and scanner from being released.
        onDispose {
            runCatching { cameraProvider?.unbindAll() }
            executor.shutdown()
            lector.close()
        }
    }

    // maxHeight comes from the incoming constraints. For example, 150 dp gives compacto true and a
    // 75 dp frame, 300 dp gives 150 dp clamped to 96, and 80 dp gives 40 raised to 52.
    BoxWithConstraints(modifier) {
        // si el alto disponible es menor a 170 dp, todo se achica
        val compacto = maxHeight < 170.dp
        // alto del visor: la mitad del alto disponible, entre 52 y 96 dp
        val altoVisor = (maxHeight * 0.50f).coerceIn(52.dp, 96.dp)
        // The factory runs once for this view, so the provider lookup, the use cases and the
        // analyzer are set up a single time.
        AndroidView(
            modifier = Modifier.fillMaxSize().clipToBounds(),
            factory = { ctx ->
                val previewView = PreviewView(ctx).apply {
                    // FILL_CENTER fills the box and crops the overflow, and clipToBounds keeps
                    // that overflow from drawing outside the box.
                    scaleType = PreviewView.ScaleType.FILL_CENTER
                    implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                }
                val futuro = ProcessCameraProvider.getInstance(ctx)
                futuro.addListener({
                    // The listener runs later on the main executor. If the composable was disposed
                    // before the provider was ready, the executor is already shut down, so nothing
                    // is bound.
                    if (executor.isShutdown) return@addListener
                    val provider = futuro.get()
                    cameraProvider = provider
                    val preview = Preview.Builder().build().also {
                        it.setSurfaceProvider(previewView.surfaceProvider)
                    }
                    // el análisis corre en otro hilo y se queda solo con el último cuadro
                    val analisis = ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build()
                    analisis.setAnalyzer(executor) { proxy ->
                        val img = proxy.image
                        // CameraX doesn't deliver the next frame until the current one is closed,
                        // so skipped frames are closed right away.
                        if (img == null || filtro.terminado) { proxy.close(); return@setAnalyzer }
                        // The frame's rotation is passed along so the scanner gets the image
                        // orientation together with the buffer.
                        lector.process(
                            InputImage.fromMediaImage(img, proxy.imageInfo.rotationDegrees)
                        )
                            .addOnSuccessListener { barcodes ->
                                val valor = filtro.procesar(barcodes)
                                // A non-null result from the filter goes to the current callback.
                                // The frame is closed in the complete listener, so a failed decode
                                // also releases it.
                                if (valor != null) onCodigoActual(valor)
                            }
                            .addOnCompleteListener { proxy.close() }
                    }
                    // unbindAll clears any earlier use cases before preview and analysis are bound
                    // to the host's lifecycle, so the camera starts and stops with it. A binding
                    // failure is caught and dropped, which leaves the view without a feed.
                    runCatching {
                        provider.unbindAll()
                        provider.bindToLifecycle(
                            owner,
                            CameraSelector.DEFAULT_BACK_CAMERA,
                            preview,
                            analisis,
                        )
                    }
                }, ContextCompat.getMainExecutor(ctx))
                previewView
            },
        )

        // cuadro guía chico, solo para centrar el código
        Box(
            Modifier
                .align(Alignment.Center)
                .fillMaxWidth(0.84f)
                .height(altoVisor)
                .border(2.dp, Color.White.copy(alpha = 0.7f), RoundedCornerShape(10.dp))
        )

        // Help strip pinned to the bottom; in compact mode its padding and text style shrink.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.45f))
                .padding(horizontal = 12.dp, vertical = if (compacto) 2.dp else 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                ayuda,
                color = Color.White,
                textAlign = TextAlign.Center,
                style = if (compacto) MaterialTheme.typography.labelMedium
                    else MaterialTheme.typography.bodyMedium,
            )
            // The manual-entry button appears only when a close callback is given, as on the
            // permission notice.
            if (onCerrar != null) {
                TextButton(onClick = onCerrar) { Text("Ingresar a mano", color = Color.White) }
            }
        }
    }
}

/**
 * Called once through remember, so one client serves all frames until onDispose closes it.
 */
private fun crearLector(): BarcodeScanner =
    BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder()
            .setBarcodeFormats(FORMATOS_ACEPTADOS.first(), *FORMATOS_ACEPTADOS.drop(1).toIntArray())
            .build()
    )
