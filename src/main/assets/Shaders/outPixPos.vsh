// As default.vsh, and also hands the vertex position in scene pixels to the fragment shader.
uniform mat4 u_mvp;
attribute vec4 a_position;
attribute vec2 a_texCoord;
attribute vec4 a_color;
varying vec2 v_texCoord;
varying vec4 v_color;
varying vec2 v_pixPos;

void main() {
    v_texCoord = a_texCoord;
    v_color = a_color;
    v_pixPos = a_position.xy;
    gl_Position = u_mvp * a_position;
}
