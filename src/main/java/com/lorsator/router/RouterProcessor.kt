/*
 * Builds, at compile time, a Java class named BuildRouter that links each class annotated with
 * Router to a string route key, in both directions. init stores the Filer that process later
 * writes through. process gathers every Router element in the round, works out a key for each, and
 * adds a pair of put statements per element to a static initializer. The class is written into a
 * package taken from the first element's package, cut to at most three segments.
 */
package com.lorsator.router

import com.squareup.javapoet.AnnotationSpec
import com.squareup.javapoet.ClassName
import com.squareup.javapoet.CodeBlock
import com.squareup.javapoet.FieldSpec
import com.squareup.javapoet.JavaFile
import com.squareup.javapoet.ParameterizedTypeName
import com.squareup.javapoet.TypeSpec
import javax.annotation.processing.AbstractProcessor
import javax.annotation.processing.Filer
import javax.annotation.processing.ProcessingEnvironment
import javax.annotation.processing.RoundEnvironment
import javax.annotation.processing.SupportedSourceVersion
import javax.lang.model.SourceVersion
import javax.lang.model.element.Modifier
import javax.lang.model.element.TypeElement
import javax.lang.model.util.Elements
import javax.lang.model.util.Types
import javax.tools.Diagnostic

@SupportedSourceVersion(SourceVersion.RELEASE_8)
class RouterProcessor : AbstractProcessor() {
    private lateinit var mFile: Filer                 //文件相关的辅助类
    private lateinit var elementUtils: Elements            //元素相关的辅助类
    private lateinit var typeUtils: Types            //类型相关的辅助类
    /**
     * When env is null the lateinit fields stay unset, so process can only write the file after a
     * non-null init.
     */
    override fun init(env: ProcessingEnvironment?) {
        super.init(env)
        if (env == null) return
        typeUtils = env.typeUtils
        elementUtils = env.elementUtils
        mFile = env.filer
    }

    /**
     * Returns false on every path, so the Router annotation is never claimed and other processors
     * still see it.
     */
    override fun process(set: MutableSet<out TypeElement>?, env: RoundEnvironment?): Boolean {
        if (set != null && env != null) {
            try {
                // In rounds with no @Router elements this set is empty, and the round is skipped
                // without writing.
                val routerList = env.getElementsAnnotatedWith(Router::class.java)
                if (routerList.isEmpty()) return false
                //页面类
                val activityClass = ClassName.get("android.app", "Activity")
                //字符串
                val string = ClassName.get(String::class.java)
                //字节码文件
                val clazz = ClassName.get(Class::class.java)
                //字节码文件 泛型
                val clazzT = ParameterizedTypeName.get(ClassName.get(Class::class.java), activityClass)
                //type描述 HashMap<String, Class>
                val mapClassString = ParameterizedTypeName.get(ClassName.get(HashMap::class.java),
                        string, clazz)
                // Reverse of classMap, so generated code can look up a key from a class.
                val mapClassPath = ParameterizedTypeName.get(ClassName.get(HashMap::class.java),
                        clazz, string)
                val typeSpec = TypeSpec.classBuilder("BuildRouter")
                        .addJavadoc("路由生成类")
                        .addAnnotation(AnnotationSpec.builder(ClassName.get("androidx.annotation", "Keep")).build())
                        .addModifiers(Modifier.PUBLIC)

                //全局路由Map
                typeSpec.addField(FieldSpec.builder(mapClassString, "classMap")
                        .addModifiers(Modifier.PUBLIC,
                                Modifier.STATIC)//作用域PUBLIC,STATIC
                        .initializer("new \$T()", mapClassString) //赋值语句
                        .build())

                typeSpec.addField(FieldSpec.builder(mapClassPath, "pathMap")
                        .addModifiers(Modifier.PUBLIC,
                                Modifier.STATIC)//作用域PUBLIC,STATIC
                        .initializer("new \$T()", mapClassPath) //赋值语句
                        .build())

                //静态块
                val builderBlock = CodeBlock.builder()
                // Only the first element's package is read, so Router classes in other packages
                // still land in the same single BuildRouter class.
                val code = processingEnv.elementUtils
                        .getPackageOf(routerList.elementAt(0))
                var packageName = code.qualifiedName.toString()
                routerList.forEach {
                    //从注解中获取设置的键值
                    val activity = it.asType()
                    var key = it.getAnnotation(Router::class.java).value
                    // With an empty value, every "Activity" in the simple name is removed and the
                    // first letter lowercased, e.g. LoginActivity gives "Login", then "login".
                    if (key.isEmpty()) key = it.simpleName.toString().replace("Activity", "").decapitalize()
                    //加入静态块
                    builderBlock.addStatement("classMap.put(\$S, \$T.class)", key, activity)

                    // If two classes share a key, the later put wins in classMap, while pathMap
                    // keeps both classes.
                    builderBlock.addStatement("pathMap.put(\$T.class, \$S)", activity, key)
                }
                typeSpec.addStaticBlock(builderBlock.build())
                val packageBuilder = packageName.split(".")
                // Example: com.lorsator.app.ui.main splits into five parts and becomes
                // com.lorsator.app; packages of three or fewer parts are kept as they are.
                if(packageBuilder.size>3){
                    packageName = packageBuilder[0]+"."+packageBuilder[1]+"."+packageBuilder[2]
                }

                val file = JavaFile.builder(packageName, typeSpec.build())
                        .build()
                // Any failure, including a second write of the same file, is reported as a
                // compile error.
                file.writeTo(mFile)
            } catch (e: Exception) {
                // An ERROR diagnostic fails the compilation, though process still returns false
                // afterwards.
                processingEnv.messager.printMessage(Diagnostic.Kind.ERROR,
                        "BuildRouter generation failed: ${e.message}")
            }
        }
        return false
    }

    override fun getSupportedAnnotationTypes(): MutableSet<String> {
        // Only the Router annotation, by its canonical name, is requested from the compiler.
        return setOf(Router::class.java.canonicalName).toMutableSet()
    }
}
